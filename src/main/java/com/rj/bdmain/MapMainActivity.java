/*
 * Hosts a full-screen LocationMapView in send mode and hands a map snapshot back to the activity
 * that started it. Pressing send takes a snapshot and, once its MapBean arrives, sets it as the
 * result under "mapBean" with RESULT_OK and finishes. Pressing back finishes without setting a
 * result, so the caller receives RESULT_CANCELED. Each lifecycle callback is forwarded to the
 * view.
 */
package com.rj.bdmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rj.map.R;
import com.rj.mapbean.MapBean;
import com.rj.mapconfig.MapConfig;
import com.rj.maputil.GetLocation;
import com.rj.maputil.GetPoi;
import com.rj.mapwidget.LocationMapView;

import java.io.File;

public class MapMainActivity extends Activity {
	private final String TAG=MapMainActivity.class.getSimpleName();
	private LocationMapView lmv;
	private GetLocation getLocation=null;
	private RelativeLayout mainRL=null;
	private GetPoi getPoi=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		mainRL=(RelativeLayout) findViewById(R.id.mainRL);
		
		// The snapshot folder is a static setting, pointed here at a mapSnapshot folder on
		// external storage before the view is built.
		MapConfig.MAP_SNAPSHOT_DIR=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mapSnapshot";
		lmv=new LocationMapView(this,LocationMapView.LoadType.Send,null);
		mainRL.addView(lmv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lmv.setSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lmv.snapshot(new LocationMapView.OnSendMapViewListener() {
					@Override
					public void sendMapView(MapBean mapBean) {
						// The result must be set before finish so it is delivered with the closing
						// activity.
						setResult(RESULT_OK, new Intent().putExtra("mapBean", mapBean));
						finish();
					}
				});
			}
		});
		lmv.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(lmv!=null)
			lmv.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(lmv!=null)
			lmv.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(lmv!=null)
			lmv.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(lmv!=null)
			lmv.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop and the view is torn down before super.onDestroy runs.
		if(getLocation!=null){
			getLocation.stopLocation();
		}
		if(lmv!=null)
			lmv.onDestroy();
		super.onDestroy();
	}
	
}
