/*
 * Asks a version server whether a newer build exists and offers to open a download link.
 * readLocalVersion fills versionCode and versionName from the installed package,
 * requestVersionInfo posts the app's details and stores the parsed JSON reply, and checkForUpdate
 * compares the two and shows a dialog. checkForUpdate needs serverResponse from an earlier
 * successful request; otherwise the null access is caught and only a stack trace is printed.
 */
package app.tuner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.selvivo.guitarcn.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.net.HttpManager;

public class UpdateChecker{
	public String	logTag="UpdateVersion";
	public Activity activity=null;
	public int	versionCode=1;
	public String versionName="1.0";
	public	String countryCode="US";
	public String updateMessage="";
	/**
	 * Default target of the Yes button; replaced by the CN apk link or by the server's url.
	 */
	public String downloadUrl="https://play.google.com/store/apps/details?id=com.example.guitartuner";
	public Resources	resources;
	/**
	 * Parsed reply from the last successful request; null until one succeeds.
	 */
	public JSONObject	serverResponse;
	/**
	 * Version info address; a setting, so tests can point it at a local server.
	 */
	public static String infoUrl="https://api.tuner.example/api/android_app.php";
	public	UpdateChecker(Activity activity){
		this.activity	=activity;
		this.resources	=this.activity.getResources();
	}
	
	@SuppressLint("DefaultLocale")
	public	void	requestVersionInfo(){
		String vType="free";
		countryCode = PrefsHelper.getCountry2();
		Map<String,String> params=HttpManager.buildActionParams(this.activity,"openApp");
		params.put("version", versionName);
		params.put("langtype",countryCode);
		params.put("vtype",vType);
		
		String response;
		String url="?";
		Iterator<String> itr=params.keySet().iterator();
		while (itr.hasNext()){
			String key=itr.next();
			url+=key+"=";
			url+=params.get(key)+"&";
		}
		String fullUrl=infoUrl+url;
		try{
			response=HttpManager.postForm(infoUrl,params);
			String TAG=logTag+"_Result";
			serverResponse=new JSONObject(response);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * On failure the defaults 1 and "1.0" stay in place.
	 */
	public	void	readLocalVersion(){
		try{
			PackageManager manager=this.activity.getPackageManager();
			PackageInfo info=manager.getPackageInfo(this.activity.getPackageName(), 0);
			this.versionCode=info.versionCode;
			this.versionName=info.versionName;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	};
	
	/**
	 * Builds and shows a dialog, so it must run on the activity's UI thread.
	 */
	public void	checkForUpdate(){
		try{
			String status=serverResponse.get("status").toString();	
	  		if("N".equals(status)){
	  			if(PrefsHelper.getCountry2().equals("CN")){
	  				downloadUrl="https://api.tuner.example/apk/GuitarTunerCn.apk";
	  			}
	  			if(serverResponse.has("url") && serverResponse.getString("url").matches("(https|market)://.*")){
	  				downloadUrl = serverResponse.getString("url");
	  			}
	  			// Needs both a higher NewVersionCode and a NewVersion differing from the local
	  			// name; a non-numeric NewVersionCode throws and is caught.
	  			if(this.versionCode < Integer.parseInt(serverResponse.getString("NewVersionCode")) && !this.versionName.equals(serverResponse.get("NewVersion"))){
					// Each "$" in the resource text becomes a %1$s placeholder for NewVersion, so
					// "Version $ is ready" becomes "Version 2.0 is ready".
					String msg=this.resources.getString(R.string.alert_update_content).replace("$", "%1$s");
					if (!"".equals(this.versionName))
						this.updateMessage=String.format(msg,serverResponse.getString("NewVersion"));
	  				new AlertDialog
	  					.Builder(this.activity)
	  						.setTitle(this.resources.getString(R.string.alert_update_title))
	  						.setMessage(this.updateMessage)
	  						.setPositiveButton
	  							(
	  								this.resources.getString(R.string.public_yes),
	  								new DialogInterface.OnClickListener() {
	  									@Override
	  									public void onClick(DialogInterface dialog, int which) {
	  										// Opens downloadUrl with ACTION_VIEW, letting the
	  										// system choose a handler for the https or market
	  										// link.
	  										Intent intent=new Intent();
	  										intent.setAction(Intent.ACTION_VIEW);
	  										intent.setData(Uri.parse(downloadUrl));
	  										activity.startActivity(intent);
	  									}
	  								}
	  							)
	  						.setNegativeButton(this.resources.getString(R.string.public_no), new DialogInterface.OnClickListener() {
	  							// Declining just closes the dialog.
	  							@Override
	  							public void onClick(DialogInterface dialog, int which) {
	  							}
	  						}).show();
	  			}
	  		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
