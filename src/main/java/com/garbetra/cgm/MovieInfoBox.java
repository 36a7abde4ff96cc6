/*
 * Shows a dialog for one CGMData entry with its title, image and description, plus two buttons.
 * One button only records a dismissal. The other records a visit and opens the entry's detailUrl
 * through an ACTION_VIEW intent. The two static flags are shared by every box, so they hold the
 * result of the last button pressed in any box.
 */
package com.garbetra.cgm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class MovieInfoBox {
	/**
	 * Set true by the detail button; nothing in this class ever sets it back to false.
	 */
	static boolean isGoingToGoogle = false;
	/**
	 * True after the detail button and false after the dismiss button; cancelling the dialog (back
	 * key or outside touch) runs neither listener, so the flag keeps its old value.
	 */
	static boolean boxFlag = false;
	Context mContext = null;
	CGMData mData = null;
	ViewForBaseView mCalledBackObject = null;

	ArrayList<String> menuTitleList = null;

	public MovieInfoBox(Context context, CGMData data, ViewForBaseView calledBackObject) {
		mContext = context;
		mData = data;
		mCalledBackObject = calledBackObject;
	}

	public void show() {
		makeBuyMenu(mContext);
	}

	private void makeBuyMenu(Context context) {
		// A new ImageLoader is built on each show.
		ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(mData.title);
		LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = linf.inflate(R.layout.movie_info_box, null);
		ab.setView(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.titleImage);
		// The loader is given the entry's imageURL and the ImageView to fill.
		imageLoader.DisplayImage(mData.imageURL, imageView);
		imageView.setImageURI(Uri.parse(mData.imageURL));
		TextView desc = (TextView) view.findViewById(R.id.description);
		desc.setText(mData.desc);

		ab.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				boxFlag = false;
			}
		});
		// The detail page opens from the application's context.
		ab.setNegativeButton("영화 보러가기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				boxFlag = true;
				isGoingToGoogle = true;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mData.detailUrl));
				mContext.startActivity(intent);
			}
		});

		ab.setCancelable(true);
		ab.show();
	}

}
