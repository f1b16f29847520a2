/*
 * Builds a frame animation from image file paths, giving each readable file a 200 ms frame.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class EmoticonUtils {
	
	/**
	 * 에니메이션 이모티콘 
	 * 
	 * @param lstPath	이미지 리소스 셋
	 * @return
	 */
	public static AnimationDrawable getAnimationEmoticon(ArrayList<String> lstPath){
		
		final AnimationDrawable aniDrawable = new AnimationDrawable();
		
		// Loop all the frames
		int listSize = lstPath.size();
		for (int i = 0 ; i < listSize; i++){

			Drawable frame = null; 
			
			try {

				frame = Drawable.createFromPath(lstPath.get(i));

			} catch (Exception e) {

			} 
			
			// Paths that fail to decode are skipped, so an empty or all-unreadable list yields an
			// animation with no frames.
			if(frame!=null){
				aniDrawable.addFrame(frame, 200);
			}
		}
		
		return aniDrawable;
	}

}
