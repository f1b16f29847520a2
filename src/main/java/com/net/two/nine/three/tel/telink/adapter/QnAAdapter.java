/*
 * Lists question-and-answer entries, binding each QnAInfo's country flag, title, writer, phone and
 * date into a row. The row layout id comes from the caller, so that layout has to contain every
 * view id looked up in getView. setItem replaces the list and redraws it.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.global.QnAInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class QnAAdapter extends BaseAdapter {
	private Context 				mContext			= null;
	private LayoutInflater 			inflater			= null;
	/**
	 * Inflated for every new row; recycled rows reuse the holder stored in their tag.
	 */
	private int 					layoutId			= 0;
	private CountryUtil 				cUtil 				= null;
	
	private List<QnAInfo> 			qnaItems			= null;
	
	public QnAAdapter(Context context, int layoutId, ArrayList<QnAInfo> data) {
		this.mContext = context;
		this.layoutId = layoutId;
		this.qnaItems = data;
		this.inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One CountryUtil is created per adapter and reused to turn each entry's countryCode into
		// a flag drawable id.
		this.cUtil = new CountryUtil(this.mContext);
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * after the next notify.
	 */
	public void setItem(ArrayList<QnAInfo> qnaItems) {
		this.qnaItems = qnaItems;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.qnaItems.size();
	}
	@Override
	public Object getItem(int position) {
		return this.qnaItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QnAInfo qInfo = this.qnaItems.get(position);
		QnAItemViewHolder qHolder = null;
		
		if(convertView == null) {
			qHolder = new QnAItemViewHolder();
			convertView = inflater.inflate(this.layoutId, parent, false);
			qHolder.ivQnaNationFlag 	= (ImageView)convertView.findViewById(R.id.iv_qna_item_nation_falg);
			qHolder.tvQnaTitle 		= (TextView)convertView.findViewById(R.id.tv_qna_item_title);
			qHolder.tvQnaWriter 		= (TextView)convertView.findViewById(R.id.tv_qna_item_writer);
			qHolder.tvQnaPhone 		= (TextView)convertView.findViewById(R.id.tv_qna_item_phone);
			qHolder.tvQnaDate		= (TextView)convertView.findViewById(R.id.tv_qna_item_date);
			
			convertView.setTag(qHolder);
		} else {
			qHolder = (QnAItemViewHolder)convertView.getTag();
		}
		
		this.setItemLayout(qInfo, qHolder);
		
		return convertView;
	}

	/**
	 * Every field is set on each bind, so a recycled row never shows values from a previous entry.
	 */
	private void setItemLayout(QnAInfo qInfo, QnAItemViewHolder qHolder) {
		qHolder.ivQnaNationFlag.setImageResource(this.cUtil.getFlag(qInfo.countryCode));
		qHolder.tvQnaTitle.setText(qInfo.title);
		qHolder.tvQnaWriter.setText(qInfo.writer);
		// The phone is passed through StringUtil.getSecretPhoneNumber first, so the row shows that
		// method's result instead of the raw number.
		qHolder.tvQnaPhone.setText(StringUtil.getSecretPhoneNumber(qInfo.phone));
		qHolder.tvQnaDate.setText(qInfo.writeDate);
	}
	
	public class QnAItemViewHolder {
		public ImageView 		ivQnaNationFlag;
		public TextView 		tvQnaTitle;
		public TextView 		tvQnaWriter;
		public TextView 		tvQnaPhone;
		public TextView 		tvQnaDate;
	}
}
