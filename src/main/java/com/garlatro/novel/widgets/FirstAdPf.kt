/*
 * Shows one image file as the full background of a plain LinearLayout inside a Fragment.
 * newInstance stores the position and file path in the arguments Bundle under "position" and
 * "str", and onCreateView reads them back. Keeping them in arguments lets the values survive when
 * the system re-creates the fragment.
 */
package com.garlatro.novel.widgets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FirstAdPf : Fragment(){

    private var mPosition: Int = 0
    private var imagePath: String = ""

    companion object {
        fun newInstance(position: Int, path: String): FirstAdPf{
            var f: FirstAdPf = FirstAdPf()
            var args: Bundle = Bundle()
            args.putInt("position",position)
            args.putString("str",path)
            f.setArguments(args)
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires the fragment to be attached to an activity; the !! throws otherwise.
        var activity: FragmentActivity = getActivity()!!
        getArguments()?.apply {
            mPosition = getInt("position", 0)
            imagePath = getString("str","")
        }

        var linearLayout: LinearLayout = LinearLayout(activity)
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // decodeFile returns null for a missing or undecodable file, which leaves the background
        // drawable with no bitmap.
        val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath)
        val bitmapDrawable: BitmapDrawable = BitmapDrawable(activity.getResources(), bitmap)
        linearLayout.setLayoutParams(lp)
        linearLayout.setBackground(bitmapDrawable)
        return linearLayout
    }

}
