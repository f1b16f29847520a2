/*
 * Builds a square group profile thumbnail from up to four member pictures and shows it in the
 * given ImageView. The constructor filters the member list and starts one background task per
 * chosen member. Each task looks for the picture in the loader's memory map, then in the disk
 * cache, then on the server. On the UI thread, each finished task stores its bitmap, which may be
 * null, in imageMap under its slot index. Once the map holds userImageListSize entries, the
 * pictures are scaled, cropped and drawn as a 2, 3 or 4 tile square, optionally masked, with a
 * default profile drawable for any missing picture.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MakeGroupThumbUtil {

	private Context mContext = null;

	/**
	 * Slot index to loaded bitmap. Null results are stored too, because HashMap accepts null
	 * values, so a failed load still counts toward the size that triggers composition.
	 */
	private HashMap<Integer, Bitmap> imageMap = new HashMap<Integer, Bitmap>();

	/**
	 * Number of tiles to draw. It is capped at 4 and lowered to the member count when fewer
	 * members remain, so three members give size 3, tasks for indices 0 to 2, and the three-tile
	 * layout.
	 */
	private int userImageListSize = 4;
	private final int IO_BUFFER_SIZE = 8192;
	private ImageLoader imageLoader = null;
	private ImageView ivPic = null;
	private boolean isMask = false;
	private RelationMap relationMap = null;

	public MakeGroupThumbUtil(Context context , ImageView iv , List<GUserRelationInfo> userList, ImageLoader loader , boolean maskRoud , RelationMap relaMap){

			this.imageLoader = loader;
			this.ivPic = iv;
			this.isMask = maskRoud;
			this.relationMap = relaMap;

			List<GUserRelationInfo> userRelaList = new ArrayList<GUserRelationInfo>();

			if(userList != null){
				for(GUserRelationInfo guinfo : userList){
					// Members whose invite state is 3 or 1 are left out. Every other member is a
					// candidate for a tile.
					if(guinfo.getIsInvite() != 3 && guinfo.getIsInvite() != 1)
						userRelaList.add(guinfo);
				}
			}

			// The list is never null here. With zero or one remaining member, the static group
			// drawable is shown and no task starts.
			if(userRelaList == null || userRelaList.size() <= 1){
				this.ivPic.setImageResource(R.drawable.cm_etc_profile_photo_group_200);

			}else{
				// mContext is set only on this branch. The tasks and every composing method depend
				// on it, so it must be assigned before the first task is created.
				this.mContext = context;

				if(userRelaList.size() < userImageListSize){
					this.userImageListSize = userRelaList.size();
				}

				for(int i = 0; i < this.userImageListSize; i++){
					GUserRelationInfo guinfo = userRelaList.get(i);
					DownLoadThumbTask task = new DownLoadThumbTask(guinfo.getAuthId() , i);
					task.executeTask();
				}
			}
	}

	/**
	 * Loads the picture for one member slot and, when done, hands it to the shared imageMap.
	 */
	private class DownLoadThumbTask extends AsyncTask<Void, Void, Bitmap>{

		public String userAuthId = null;
		private int imageSize = 0;
		private int putIndex = 0;

		public DownLoadThumbTask(String authId , int put){
			this.userAuthId = authId;
			this.putIndex = put;
			// 100dp in pixels, the same value as sideSize in setCombinationBitmap. It bounds the
			// size of the bitmap decoded from disk.
			this.imageSize = ViewUtil.changedDpToPx(mContext, 100);
		}

		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
			// On Honeycomb and later, the thread pool executor lets the member loads run in
			// parallel. Older versions use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , params);
			} else {
				super.execute(params);
			}
		}


		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap resultBm = getMemory(userAuthId);

			if(resultBm == null){  //메모리 없음...

				// Whether a file named with the auth id plus "done" exists in the friend cache
				// folder decides if the disk read is tried. If that read yields null, the server
				// is tried next.
				File f = new File(FileIOUtil.getDefaultDiskCachePath(mContext, "friend"), userAuthId + "done");

				if(f.exists()){  //로컬에 내용이 있으면 로컬로 가져오기...
					resultBm = ImageUtil.getFileToBitmap(FileIOUtil.getDefaultDiskCachePath(mContext, "friend"), userAuthId, imageSize, imageSize);
					if(resultBm != null){
						return resultBm;
					}else{
						resultBm = getServer();
					}

				}else{ //로컬에 없으면 서버에서 가져오기
					resultBm = getServer();
				}
			}

			return resultBm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// The slot index, not the finishing order, fixes the tile position, so the layout is
			// stable whichever task ends first.
			imageMap.put(putIndex, result);
			makeGroupThumb();
		}

		private Bitmap getServer(){

			// Without a relation map no server request is made, and the slot ends up with the
			// default tile.
			if(relationMap == null){
				return null;
			}else{

				FRelationInfo fRelationInfo = relationMap.getFRelationInfo(userAuthId);
				// A download happens only when there is no relation info, or when the image
				// checksum is non-empty and not "0". Otherwise the method falls through to return
				// null.
				if(fRelationInfo == null || ((!TextUtils.isEmpty(fRelationInfo.getImgCheckSum())) && (!fRelationInfo.getImgCheckSum().equals("0")))){
				
					HttpURLConnection urlConnection = null;
					BufferedInputStream in = null; 
					Bitmap resultBm = null;

					String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", userAuthId, "1");
					try{
						URL url = new URL(downloadUrl);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setRequestMethod("GET");
						urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
						urlConnection.setRequestProperty("Connection", "Close");  
						in = new BufferedInputStream(urlConnection.getInputStream() , IO_BUFFER_SIZE);
						
						// The response code is read after the stream is opened. A non-200 response
						// leaves the result null, and any exception is swallowed, which also
						// yields null.
						if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
							resultBm = BitmapFactory.decodeStream(in);
						}
					}catch(Exception e){
					}finally{
						if (urlConnection != null){
							urlConnection.disconnect();
						}
						if (in != null){
							try{
								in.close();
							}catch (final IOException e){
							}
						}
					}
					return resultBm;
				}
			}
			return null;
		}
	}


	private void makeGroupThumb(){
		// Each task adds a distinct key, so the size reaches the tile count only when the last
		// task finishes, and composition then runs once.
		if(imageMap.size() >= userImageListSize){
			setCombinationBitmap();
		}
	}

	private void setCombinationBitmap(){
		//합치기
		Bitmap defaultBm = null;
		// For example, a sideSize of 300 px gives 150 px default tiles for missing pictures in the
		// 3 and 4 layouts.
		int sideSize = ViewUtil.changedDpToPx(mContext, 100);
		defaultBm = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_etc_profile_photo_60), sideSize / 2, sideSize / 2, true);
		Bitmap saveBitmap = null;
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The map size equals userImageListSize, which is 2 to 4 here. Any other size leaves
		// saveBitmap null, so the group drawable is shown instead.
		switch (imageMap.size()) {
		case 2:
			saveBitmap = setGroupThumbTwo(sideSize, paint);
			break;
		case 3:
			saveBitmap = setGroupThumbThree(sideSize, defaultBm, paint);
			break;
		case 4:
			saveBitmap = setGroupThumbFour(sideSize, defaultBm, paint);
			break;
		}
		// The canvas has already drawn its pixels into the result, so the shared quarter-size
		// default can be released.
		defaultBm.recycle();
		if(saveBitmap != null){
			ivPic.setImageBitmap(saveBitmap);
		}else{
			ivPic.setImageResource(R.drawable.cm_etc_profile_photo_group_200);
		}
	}

	/**
	 * Places two pictures side by side as left and right halves. Each is scaled to the full square
	 * and center-cropped to half width: at 300 px, the crop starts at x = (300 - 150) / 2 = 75 and
	 * is 150 by 300.
	 */
	private Bitmap setGroupThumbTwo(int sideSize , Paint paint){
		Bitmap oriDef = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_etc_profile_photo_60);
		Bitmap defaultBm = cropCenterBitmap(Bitmap.createScaledBitmap(oriDef, sideSize , sideSize, true), (sideSize / 2), sideSize);

		Bitmap pic1 = null;
		Bitmap pic2 = null;

		if (imageMap.get(0) != null) {
			pic1 = cropCenterBitmap(Bitmap.createScaledBitmap( imageMap.get(0), sideSize , sideSize, true), (sideSize / 2), sideSize);
		} else {
			pic1 = defaultBm;
		}
		if (imageMap.get(1) != null) {
			pic2 = cropCenterBitmap(Bitmap.createScaledBitmap( imageMap.get(1), sideSize , sideSize, true), (sideSize / 2), sideSize);
		} else {
			pic2 = defaultBm;
		}

		Bitmap resultBm = Bitmap.createBitmap(sideSize, sideSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBm);

		canvas.drawBitmap(pic1, 0, 0, paint);
		canvas.drawBitmap(pic2, sideSize/2, 0, paint);

		// Only intermediate copies are recycled. The default and the bitmap held in imageMap,
		// which may be the loader's cached bitmap, are kept, and createScaledBitmap can return the
		// source itself when sizes already match.
		if (pic1 != null && pic1.hashCode () != defaultBm.hashCode()) {
			if ( imageMap.get(0) != null  && imageMap.get(0).hashCode() != pic1.hashCode() ) {
				pic1.recycle();
			}
		}

		if (pic2 != null && pic2.hashCode () != defaultBm.hashCode()) {
			if (imageMap.get(1) != null && imageMap.get(1).hashCode() != pic2.hashCode() ) {
				pic2.recycle();
			}
		}
		
		if(oriDef != null){
			oriDef.recycle();
		}
		
		if(defaultBm != null){
			defaultBm.recycle();
		}
		
		// With masking on, the composed square is passed through ImageUtil.getMaskedBitmap before
		// being returned.
		if(isMask){
			return ImageUtil.getMaskedBitmap(mContext.getResources(), resultBm, false);
		}else{
			return resultBm;
		}
	}

	/**
	 * Draws two quarter tiles across the top and one full-width, half-height strip across the
	 * bottom. The strip is cropped from the full square: at 300 px, y = 75 and the strip is 300 by
	 * 150.
	 */
	private Bitmap setGroupThumbThree(int sideSize , Bitmap defaultBm , Paint paint){

		// The bottom strip needs its own full-width default, because the caller's defaultBm is
		// only a quarter tile.
		Bitmap oriDef3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_etc_profile_photo_60);
		Bitmap defBm3 = cropCenterBitmap(Bitmap.createScaledBitmap(oriDef3, sideSize , sideSize, true), sideSize, (sideSize / 2));

		Bitmap pic1 = null;
		Bitmap pic2 = null;
		Bitmap pic3 = null;

		if (imageMap.get(0) != null) {
			pic1 = Bitmap.createScaledBitmap( imageMap.get(0), (sideSize / 2), (sideSize / 2), true);
		} else {
			pic1 = defaultBm;
		}
		if (imageMap.get(1) != null) {
			pic2 = Bitmap.createScaledBitmap( imageMap.get(1), (sideSize / 2), (sideSize / 2), true);
		} else {
			pic2 = defaultBm;
		}
		if (imageMap.get(2) != null) {
			pic3 = cropCenterBitmap(Bitmap.createScaledBitmap( imageMap.get(2), sideSize , sideSize, true), sideSize, (sideSize / 2));
		} else {
			pic3 = defBm3;
		}

		Bitmap resultBm = Bitmap.createBitmap(sideSize, sideSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBm);

		canvas.drawBitmap(pic1, 0, 0, paint);
		canvas.drawBitmap(pic2, sideSize/2, 0, paint);
		canvas.drawBitmap(pic3, 0, sideSize/2, paint);

		if (pic1 != null && pic1.hashCode () != defaultBm.hashCode()) {
			if ( imageMap.get(0) != null  && imageMap.get(0).hashCode() != pic1.hashCode() ) {
				pic1.recycle();
			}
		}

		if (pic2 != null && pic2.hashCode () != defaultBm.hashCode()) {
			if (imageMap.get(1) != null && imageMap.get(1).hashCode() != pic2.hashCode() ) {
				pic2.recycle();
			}
		}

		if (pic3 != null && pic3.hashCode () != defaultBm.hashCode()) {
			if ( imageMap.get(2) != null  && imageMap.get(2).hashCode() != pic3.hashCode() ) {
				pic3.recycle();
			}
		}
		if(oriDef3 != null){
			oriDef3.recycle();
		}
		
		if(defBm3 != null){
			defBm3.recycle();
		}
		
		if(isMask){
			return ImageUtil.getMaskedBitmap(mContext.getResources(), resultBm, false);
		}else{
			return resultBm;
		}
	}

	/**
	 * Draws a 2 by 2 grid of quarter tiles at (0,0), (s/2,0), (0,s/2) and (s/2,s/2). Missing slots
	 * use the caller's quarter default, so no extra default is decoded here.
	 */
	private Bitmap setGroupThumbFour(int sideSize , Bitmap defaultBm , Paint paint) {
		Bitmap pic1 = null;
		Bitmap pic2 = null;
		Bitmap pic3 = null;
		Bitmap pic4 = null;

		if (imageMap.get(0) != null) {
			pic1 = Bitmap.createScaledBitmap( imageMap.get(0), (sideSize / 2), (sideSize / 2), true);
		} else {
			pic1 = defaultBm;
		}
		if (imageMap.get(1) != null) {
			pic2 = Bitmap.createScaledBitmap( imageMap.get(1), (sideSize / 2), (sideSize / 2), true);
		} else {
			pic2 = defaultBm;
		}
		if (imageMap.get(2) != null) {
			pic3 = Bitmap.createScaledBitmap( imageMap.get(2), (sideSize / 2), (sideSize / 2), true);
		} else {
			pic3 = defaultBm;
		}
		if (imageMap.get(3) != null) {
			pic4 = Bitmap.createScaledBitmap( imageMap.get(3), (sideSize / 2), (sideSize / 2), true);
		} else {
			pic4 = defaultBm;
		}

		Bitmap resultBm = Bitmap.createBitmap(sideSize, sideSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBm);

		canvas.drawBitmap(pic1, 0, 0, paint);
		canvas.drawBitmap(pic2, sideSize/2, 0, paint);
		canvas.drawBitmap(pic3, 0, sideSize/2, paint);
		canvas.drawBitmap(pic4, sideSize/2, sideSize/2, paint);

		if (pic1 != null && pic1.hashCode () != defaultBm.hashCode()) {
			if ( imageMap.get(0) != null  && imageMap.get(0).hashCode() != pic1.hashCode() ) {
				pic1.recycle();
			}
		}

		if (pic2 != null && pic2.hashCode () != defaultBm.hashCode()) {
			if (imageMap.get(1) != null && imageMap.get(1).hashCode() != pic2.hashCode() ) {
				pic2.recycle();
			}
		}

		if (pic3 != null && pic3.hashCode () != defaultBm.hashCode()) {
			if ( imageMap.get(2) != null  && imageMap.get(2).hashCode() != pic3.hashCode() ) {
				pic3.recycle();
			}
		}

		if (pic4 != null && pic4.hashCode () != defaultBm.hashCode()) {
			if ( imageMap.get(3) != null  && imageMap.get(3).hashCode() != pic4.hashCode() ) {
				pic4.recycle();
			}
		}
		
		if(isMask){
			return ImageUtil.getMaskedBitmap(mContext.getResources(), resultBm, false);
		}else{
			return resultBm;
		}
	}

	/**
	 * 메모리 데이터를 읽어옵니다.
	 *
	 * @param data 저장된 메모리를 식별하기 위한 키값
	 * @return 메모리 상에 있는 이미지 데이터
	 */
	private Bitmap getMemory(final String data) {
		Bitmap bitmap = null;
		// Entries that are absent, null or already recycled all give null. The caller then goes on
		// to the disk and server paths.
		if (imageLoader.getLoaderImageMap().containsKey(data)) {
			bitmap = imageLoader.getLoaderImageMap().get(data);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Cuts a centered region of the wanted size, returning null for null input. If either side is
	 * smaller than wanted, that side keeps the source length and starts at 0.
	 */
	public static Bitmap cropCenterBitmap(Bitmap tempBm, int wantWidth, int wantHeight) {
		Bitmap src = null;
		if (tempBm == null) {
			return src;
		}

		int w = tempBm.getWidth();
		int h = tempBm.getHeight();
		// The source is returned unchanged only when both of its sides are smaller than wanted. If
		// one side reaches its wanted length, a crop is made.
		if (w >= wantWidth || h >= wantHeight) {
			int x = 0;
			int y = 0;
			int cw = wantWidth;
			int ch = wantHeight;
			if (w > wantWidth) {
				x = (w - wantWidth) / 2;
			}
			if (h > wantHeight) {
				y = (h - wantHeight) / 2;
			}
			if (wantWidth > w) {
				cw = w;
			}
			if (wantHeight > h) {
				ch = h;
			}
			src = Bitmap.createBitmap(tempBm, x, y, cw, ch);
			return src;
		} else {
			return tempBm;
		}
	}
}
