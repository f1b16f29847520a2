/*
 * Builds a form for reporting a chat room, with a comment field and an optional picture taken by
 * camera or picked from the gallery and then cropped. Typing text makes the add-picture button
 * usable, and that button opens a two-choice dialog. Each choice starts an activity for a result,
 * and onActivityResult sends both photo and gallery results on to a crop step. The crop result
 * shows the file name in a hidden attachment row. curImgURI is shared across these steps as the
 * camera output, the crop output and the file that the delete button removes.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogSelected;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;

import java.io.File;

public class TalkChatRoomDeclareActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Request codes that tell the three results apart in onActivityResult, so they must stay
	 * distinct.
	 */
	private final int ACTIVITY_RESULT_TAKE_PHOTO = 5000;
	private final int ACTIVITY_RESULT_TAKE_GALLERY = 5001;
	private final int ACTIVITY_RESULT_CROP = 5002;
	
	private EditText etDeclareComment = null;
	private TextView tvCommentLen = null;
	private Button btnAddPic = null;
	private LinearLayout llAddPic = null;
	private EditText etAddPicName = null;
	private Button btnAddPicDel = null;
	private Button btnCancel = null;
	private Button btnOK = null;
	/**
	 * Temp file path for the attachment. It is the camera's output target and the crop's output,
	 * and it is null once the attachment is deleted.
	 */
	private Uri curImgURI = null;
	/**
	 * Source image for the crop step: either the gallery's content URI or the media-store entry
	 * made from a camera shot.
	 */
	private Uri mImageCaptureUri = null;
	/**
	 * The first choice launches the camera and the second opens the gallery, matching the icon and
	 * label order passed to DialogSelected.
	 */
	private DialogSelected.OnSelected onSelect = new DialogSelected.OnSelected() {
		@Override
		public void onSelect1(Object key, int ikey) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Each launch gets a fresh path, because getTempPhotoPath appends the current
			// milliseconds.
			curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
			intent.putExtra("return-data", true);
			TalkChatRoomDeclareActivity.this.startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO);
		}
		@Override
		public void onSelect2(Object key, int ikey) {
			// For the gallery only the crop destination is prepared here, since the picked image
			// comes back in the result intent's data.
			curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			TalkChatRoomDeclareActivity.this.startActivityForResult(intent, ACTIVITY_RESULT_TAKE_GALLERY);
		}
	};
	/**
	 * Shows the comment length live and enables the add-picture button only when the comment is
	 * non-empty.
	 */
	private TextWatcher commentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// For example, deleting the last character gives length 0, which detaches the click
			// listener and greys the button. Typing "a" gives length 1, so the counter shows "1"
			// and the listener is attached again.
			if(s.length() == 0) {
				tvCommentLen.setTextColor(getResources().getColor(R.color.text_0000));
				btnAddPic.setOnClickListener(null);
				btnAddPic.setBackgroundColor(getResources().getColor(R.color.view_0008));
			}
			else {
				tvCommentLen.setTextColor(getResources().getColor(R.color.common_black));
				btnAddPic.setOnClickListener(TalkChatRoomDeclareActivity.this);
				btnAddPic.setBackgroundResource(R.drawable.cm_btn_blue);
			}
			
			tvCommentLen.setText(String.valueOf(s.length()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chatroom_center_declare);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, false, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.btn_report_chat), null);

		initLayOut();
	}

	private void initLayOut() {
		// Must run after setContentView, because every lookup depends on that layout.
		etDeclareComment = (EditText)findViewById(R.id.et_chat_declare_comment);
		tvCommentLen = (TextView)findViewById(R.id.tv_chat_declare_comment_len);
		btnAddPic = (Button)findViewById(R.id.btn_chat_declare_add_pic);
		// The button starts grey with no click listener, matching an empty comment, since the
		// watcher only fires on a later change.
		btnAddPic.setBackgroundColor(getResources().getColor(R.color.view_0008));
		llAddPic = (LinearLayout)findViewById(R.id.ll_chat_declare_add_pic);
		etAddPicName = (EditText)findViewById(R.id.et_chat_declare_add_pic_name);
		btnAddPicDel = (Button)findViewById(R.id.btn_chat_declare_add_pic_del);
		btnCancel = (Button)findViewById(R.id.btn_common_bottom_left);
		btnOK = (Button)findViewById(R.id.btn_common_bottom_right);
		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnOK.setText(getString(R.string.cm_apply_btn));

		// The add-picture button is enabled by the comment watcher once text is entered
		etDeclareComment.addTextChangedListener(commentWatcher);
		// The attachment row stays hidden until a crop result arrives.
		llAddPic.setVisibility(View.GONE);
		
		btnAddPicDel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat_declare_add_pic:

			DialogSelected dsDialog = new DialogSelected(this,
					null,
					onSelect,
					R.drawable.cm_ico_pop_camera,
					R.drawable.cm_ico_pop_gallery,
					getString(R.string.take_video),
					getString(R.string.chat_bg_select_album));

			dsDialog.show();
			break;
		case R.id.btn_chat_declare_add_pic_del:
			// With no attachment this does nothing. Otherwise it deletes the temp file, clears the
			// name, hides the row and resets the URI, so the next selection starts fresh.
			if(curImgURI != null) {
				File tempfile = new File(curImgURI.getPath());
				if(tempfile.exists()) tempfile.delete();
				etAddPicName.setText("");
				llAddPic.setVisibility(View.GONE);
				curImgURI = null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The millisecond count is appended straight onto the returned path string with no separator.
	 * Only the parent directory is created here, and the file itself is left for the camera or
	 * crop activity to write.
	 */
	private String getTempPhotoPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(this, "/temp");
		File dir = new File(path + System.currentTimeMillis());
		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}

		return dir.getAbsolutePath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, which leaves all state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case ACTIVITY_RESULT_TAKE_PHOTO:
				case ACTIVITY_RESULT_TAKE_GALLERY:
					boolean isTrue = false;
					// isTrue marks a gallery result, whose picked image URI is taken straight from
					// the result intent.
					if(requestCode != ACTIVITY_RESULT_TAKE_PHOTO) {
						isTrue = true;
						mImageCaptureUri = data.getData();
					}
					
					try {
						// A camera shot is registered in the media store before cropping
						if (!isTrue) {
							// Falls back to a new temp path if the field is null when the camera
							// result arrives.
							if (curImgURI == null) {
								curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
							}
							Bitmap b = null;
							// The decoded bitmap is not used and is recycled at once to release
							// its memory.
							b = ImageUtil.safeDecodeBitmapFile(this, curImgURI.getPath(), curImgURI.getPath(), new Handler());
							if (b != null) {
								b.recycle();
								b = null;
							}

							// The shot is only registered when external storage is mounted. If
							// insertImage returns null, or storage is not mounted, the crop reads
							// the temp file URI directly.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								File f = new File(curImgURI.getPath());
								String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null);
								mImageCaptureUri = inserted != null ? Uri.parse(inserted) : curImgURI;
							}
							else {
								mImageCaptureUri = curImgURI;
							}
						}
						// The crop reads mImageCaptureUri and writes to curImgURI. Any exception
						// here, such as no activity handling the crop action, ends in the failure
						// toast instead of a crash.
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(mImageCaptureUri, "image/*");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, curImgURI);
						intent.putExtra("scale", true);
						startActivityForResult(intent, ACTIVITY_RESULT_CROP);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.lb_picture_attach_fail), Toast.LENGTH_SHORT).show();
					}
					break;
				case ACTIVITY_RESULT_CROP: {
					// The row shows the last path segment of the crop output, so a file at
					// .../temp1234 is shown as "temp1234".
					if (curImgURI == null) {
						curImgURI = Uri.fromFile(new File(getTempPhotoPath()));
					}
					File tempfile = new File(curImgURI.getPath());

					String fileName = tempfile.getName();
					etAddPicName.setText(fileName);
					llAddPic.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
}
