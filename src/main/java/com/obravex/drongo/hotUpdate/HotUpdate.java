/*
 * Compares a remote asset version number with the locally cached one and fills the VersionManager
 * singleton with per-file version maps for the local and remote asset sets. update() clears
 * VersionManager, builds the local map from the cached or bundled version.txt and manifest.txt,
 * then requests the remote version.txt. The loader calls back into simpleCallBackHandler, which
 * fetches the remote manifest.txt only when the remote number is higher and otherwise reuses the
 * saved remoteManifest.txt. Each branch then reaches updateComplete, which notifies
 * updatedCallBack.
 */
package com.obravex.drongo.hotUpdate;

import android.content.res.AssetManager;
import android.util.Log;

import com.obravex.drongo.MainActivity;
import com.obravex.drongo.VersionManager;
import com.obravex.drongo.utils.FileUtils;
import com.obravex.drongo.utils.SimpleCallBack;
import com.obravex.drongo.utils.SimpleCallBackData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Serves as the callback for both loads it starts, and those loads are told apart only by the key
 * passed to RemoteTxtAssetLoader.load.
 */
public class HotUpdate implements SimpleCallBack{

	private static final String TAG = "HotUpdate";

	/**
	 * Receives SimpleCallBackData("complete", 1f) when a check finishes. Assign it before calling
	 * update(), because updateComplete skips a null callback.
	 */
	public SimpleCallBack updatedCallBack ;

	/**
	 * The JVM creates the instance when single() first touches this holder, so creation is lazy
	 * and thread-safe without locks.
	 */
	private static class HotUpdateClassInstance {

		private final static HotUpdate instance = new HotUpdate();
	}

	public static HotUpdate single(){
		return HotUpdate.HotUpdateClassInstance.instance ;
	}

	private HotUpdate(){

	}


	/**
	 * The clear and the local rebuild must come before the remote request, because
	 * remoteVersionLoaded compares against localVersion and may save localVersions as
	 * remoteManifest.txt.
	 */
	public void update(){
		VersionManager.single().clear();
		initLocalVersions();
		Log.d(TAG, "load remote version.txt");
		String path = MainActivity.mainActivity.remotePath + File.separator + "version.txt" ;
		RemoteTxtAssetLoader loader = new RemoteTxtAssetLoader();
		loader.loadCallBack = this ;
		loader.load("version",path,true);
	}

	/**
	 * An argument that is not SimpleCallBackData wrapping RemoteCallBackData with key "version" or
	 * "manifest" is dropped, and no completion is sent for it.
	 */
	@Override
	public void simpleCallBackHandler(Object arg) {
		if (arg instanceof SimpleCallBackData) {
			SimpleCallBackData data = (SimpleCallBackData) arg;
			if (!(data.data instanceof RemoteCallBackData)) {
				return;
			} else {
				RemoteCallBackData _data = (RemoteCallBackData) data.data;
				if ("version".equals(_data.key)) {
					remoteVersionLoaded(_data.data);
				} else if ("manifest".equals(_data.key)) {
					remoteVersionDataLoaded(_data.data);
				}
				else{
					return;
				}
			}
		}
	}

	/**
	 * A null result or an unparsable number sets remoteVersion to -1 and finishes at once. Only a
	 * strictly higher remote number fetches the manifest: local 5 with remote 7 fetches, while
	 * local 7 with remote 7 or 6 reuses the saved remote manifest. With no local version,
	 * localVersion is -1, so any remote number of 0 or more fetches.
	 */
	private void remoteVersionLoaded(Object remoteVersion){
		if(remoteVersion != null) {
			int remoteVersionValue = -1 ;
			try{
				remoteVersionValue = Integer.parseInt(remoteVersion.toString().trim());
			}
			catch (Exception e){
				Log.w(TAG,"remote version parse failed: " + remoteVersion);
				VersionManager.single().remoteVersion = remoteVersionValue;
				updateComplete();
				return;
			}
			VersionManager.single().remoteVersion = remoteVersionValue ;
			Log.w(TAG, "localVersion=" + VersionManager.single().localVersion + " remoteVersion=" + VersionManager.single().remoteVersion);
			if(VersionManager.single().localVersion < VersionManager.single().remoteVersion){
				Log.d(TAG,"load remote manifest.txt");
				String _path = MainActivity.mainActivity.remotePath + File.separator + "manifest.txt";
				RemoteTxtAssetLoader loader = new RemoteTxtAssetLoader();
				loader.loadCallBack = this;
				loader.load("manifest", _path, true);
			}
			else{
				// If no remoteManifest.txt exists yet, the local map is saved under that name in
				// the cache path and the read is tried again.
				byte[] remoteManifest = FileUtils.readLocalRes(MainActivity.mainActivity,MainActivity.mainActivity.assetRoot,"remoteManifest.txt");
				if(remoteManifest == null){
					File file = new File(FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "remoteManifest.txt");
					VersionManager.single().saveManifest(file ,VersionManager.single().localVersions) ;
					remoteManifest = FileUtils.readLocalRes(MainActivity.mainActivity,MainActivity.mainActivity.assetRoot,"remoteManifest.txt");
				}
				if(remoteManifest != null){
					initRemoteVersion(new String(remoteManifest));
				}
				updateComplete();
			}
		}
		else{
			Log.w(TAG,"load remote version.txt failed");
			VersionManager.single().remoteVersion = -1 ;
			Log.w(TAG,"version check failed, assets will be loaded from web");
			updateComplete();
		}
	}

	/**
	 * On success the remote number becomes localVersion and is written to the cached version.txt,
	 * so the next run's getCacheVersion returns it and skips the fetch. The text is saved as
	 * remoteManifest.txt for that later reuse and is parsed into remoteVersions. The cached
	 * manifest.txt is left as it was. updateComplete runs whether or not data arrived.
	 */
	private void remoteVersionDataLoaded(Object data){
		if(data != null) {
			VersionManager.single().localVersion = VersionManager.single().remoteVersion;
			String verTxt = VersionManager.single().localVersion + "";
			File path = new File(FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "version.txt");
			FileUtils.writeFile(path, verTxt.getBytes());
			byte[] dataBytes = data.toString().getBytes();
			File remoteManifestFile = new File(FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "remoteManifest.txt");
			FileUtils.writeFile(remoteManifestFile, dataBytes);
			String txt = data.toString();
			initRemoteVersion(txt);
			Log.d(TAG, "remote manifest parsed");

		}
		else {
			Log.w(TAG,"load remote manifest.txt failed");
		}
		updateComplete();
	}

	/**
	 * The cached version.txt wins. When it gives -1, the bundled copy is read and, if it is 0 or
	 * more, copied with its manifest into the cache. Manifest lines are split on single spaces, so
	 * "a b" becomes putVersion("b", "a", localVersions). Lines with fewer than two fields are
	 * skipped.
	 */
	private void initLocalVersions(){
		 int _version = getCacheVersion();
		 if(_version < 0){
		 	_version = getAssetVersion() ;
		 	if(_version >= 0){
		 		copyAssetToCache(_version);
			}
		 }
		 if(_version >= 0){
		 	VersionManager.single().localVersion = _version ;
		 	byte[] _data = FileUtils.readLocalRes(MainActivity.mainActivity ,MainActivity.mainActivity.assetRoot ,"manifest.txt");
		 	if(_data == null){
				Log.w(TAG, "local manifest not found");
				return;
		 	}
		 	String txt = new String(_data);
		 	String[] lines = txt.split("\\n");
		 	for(String line : lines){
				// Strips a trailing \r left by CRLF files so the second field does not carry it.
				line = line.replaceAll("\\r|\\n","");
				String[] tmp = line.split(" ");
				if(tmp.length > 1){
					VersionManager.single().putVersion(tmp[1] ,tmp[0] ,VersionManager.single().localVersions);
				}
			}
		 	Log.w(TAG, "local version initialized");
		 }
		 else{
		 	VersionManager.single().localVersion = -1 ;
		 	Log.w(TAG, "local version not found");
		 }
	}

	private void copyAssetToCache(int version){
		String verTxt = version + "";
		FileUtils.writeFile(new File(FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "version.txt"), verTxt.getBytes());
		byte[] bytes = getAssetsVersionData();
		FileUtils.writeFile(new File(FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "manifest.txt"), bytes);
	}

	/**
	 * Unlike the local parser, each line is trimmed and split on runs of whitespace, so "a   b\r"
	 * still gives putVersion("b", "a", remoteVersions).
	 */
	private void initRemoteVersion(String data){
		String[] lines = data.split("\\n") ;
		for(int i = 0 ; i < lines.length ; i++){
			//if line 1 contains "manifest" then ignore
			if(i == 0 && lines[i].contains("manifest")){
				continue ;
			}
			String[] tmp = lines[i].trim().split("\\s+");
			if(tmp.length > 1){
				VersionManager.single().putVersion(tmp[1] ,tmp[0] ,VersionManager.single().remoteVersions);
			}
		}
	}

	private void updateComplete(){
		if(this.updatedCallBack != null){
			this.updatedCallBack.simpleCallBackHandler(new SimpleCallBackData("complete" ,1f));
		}
	}

	private int getAssetVersion(){
		AssetManager assets = MainActivity.mainActivity.getAssets();
		InputStream in ;
		String line = null;
		try {
			String path = MainActivity.mainActivity.assetRoot + File.separator + "version.txt";
			in = assets.open(path);
			BufferedReader input = new BufferedReader(new InputStreamReader(in));
			line =  input.readLine();
			in.close();
		}
		catch (Exception e) {
			Log.w(TAG, "assets version.txt not found");
			return -1;
		}
		int vString = Integer.parseInt(line);
		Log.w(TAG, "assets version=" + vString);
		return vString;
	}

	/**
	 * Reads in 1024-byte chunks. On error it prints the trace and returns the bytes read so far,
	 * so the result is never null.
	 */
	private byte[] getAssetsVersionData(){
		int byteread = 0;
		ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
		InputStream in ;
		AssetManager assets = MainActivity.mainActivity.getAssets();
		byte[] buffer = new byte[1024];
		try {
			String s = MainActivity.mainActivity.assetRoot + File.separator + "manifest.txt";
			in = assets.open(s);
			while ((byteread = in.read(buffer)) != -1) {
				byteoutput.write(buffer, 0, byteread);
			}
			in.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return byteoutput.toByteArray();
	}

	/**
	 * Returns -1 when the file is missing, is a directory, cannot be read or holds no number.
	 */
	private int getCacheVersion(){
		// This is the same file that copyAssetToCache and remoteVersionDataLoaded write.
		String path = FileUtils.getCachePath(MainActivity.mainActivity) + File.separator + MainActivity.mainActivity.assetRoot + File.separator + "version.txt" ;
		File file = new File(path) ;
		if(!file.exists() || !file.isFile()){
			return -1 ;
		}
		String line = null;
		InputStream in = null ;
		try {
			in = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader input = new BufferedReader(reader);
			line =  input.readLine();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1 ;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return -1 ;
		}
		try {
			return Integer.parseInt(line);
		} catch (NumberFormatException e) {
			return -1 ;
		}
	}
	
}
