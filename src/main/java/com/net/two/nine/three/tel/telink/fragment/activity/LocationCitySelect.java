/*
 * Lets the user pick a region one level at a time: it asks the server (request 1045) for the
 * children of the code passed in SELECT_CODE and lists them. Tapping an item saves its
 * per-language names through playotoSql. If the item has no lower level, its id is returned;
 * otherwise another instance of this screen opens for that id. Each instance passes its child's
 * RESULT_CITY_CODE up through onActivityResult, so the chain closes back to the first caller with
 * the deepest choice. Skip returns the current parent code instead.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.CitySelectAdapter;
import com.net.two.nine.three.tel.telink.info.LocationCityItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1045;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//국 , 지역 설정 화면 
public class LocationCitySelect extends BaseFragmentActivity implements View.OnClickListener{

	private ListView lvList;
	private ArrayList<LocationCityItem> items;
	private Button btnPre;
	private Button btnSkip;
	private CitySelectAdapter cityAdapter;
	
	/**
	 * Code of the parent region; it is sent in the 1045 request and returned as-is by skip.
	 */
	private String strUniqueCode;
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_location_city_select);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, false, -1, R.id.ll_cm_title_bar_right_1
				, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.startup_title_select_town), null);
		// init reads strUniqueCode, which getData then sends, so this order is required.
		init();
		getData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void init(){
		
		// Stays empty until a successful 1045 response replaces it, so taps can only happen after
		// data arrives.
		items = new ArrayList<LocationCityItem>();
		lvList = (ListView)findViewById(R.id.lv_location_city_select_list);
		btnPre = (Button)findViewById(R.id.btn_common_bottom_left);
		btnSkip = (Button)findViewById(R.id.btn_common_bottom_right);
		btnPre.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
		btnPre.setText(getString(R.string.cm_prev_btn));
		btnSkip.setText(getString(R.string.cm_skip));
		
		lvList.setOnItemClickListener(cityClick);
		
		strUniqueCode = getIntent().getStringExtra("SELECT_CODE");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_common_bottom_left:
			finish();
			break;
		case R.id.btn_common_bottom_right:
			//통과 버튼 ==> 다음 지역 단계로 
			Intent intent = new Intent();
			intent.putExtra("RESULT_CITY_CODE", strUniqueCode);
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		}
	}
	
	AdapterView.OnItemClickListener cityClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// When playotoSql is null the names are not stored, but the selection still goes on
			// below.
			if(playotoSql != null)
			{
				Hashtable<String, String> langTable = items.get(position).nameTable;
				
				// One insert per language key, each storing that language's name for the same
				// region id.
				for(Enumeration<String> enumerationKey = langTable.keys() ; enumerationKey.hasMoreElements() ;) {
					
				    String lang = enumerationKey.nextElement();
				    playotoSql.getExecuteFRelation().insertCountryPlaceInfo(true, items.get(position).strUniqueId, lang, langTable.get(lang));
				}
			}
			
			// Zero lower entries means this is the final level, so the id goes straight back to
			// the caller.
			if(items.get(position).iLowCnt == 0){
				//다음 지역 없음 
				Intent intent = new Intent();
				intent.putExtra("RESULT_CITY_CODE", items.get(position).strUniqueId);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				//다음 지역 있음 
				Intent it = new Intent(LocationCitySelect.this, LocationCitySelect.class);
				it.putExtra("SELECT_CODE", items.get(position).strUniqueId);
				// Request code 1000 is the one onActivityResult forwards.
				startActivityForResult(it, 1000);
			}
		}
	};
	
	private void getData(){
		String data = TalkNewMakePacket.make1045(DeviceInfoUtil.getLanguage(this), strUniqueCode);
		// The reply is delivered to mHandler with what set to 1045.
		HttpSendTask http1045 = new HttpSendTask(getProgressDialLog(), mHandler, 1045, false, "POST", this, 1, playotoSql);
		http1045.executeTask("http://api1.chat-service.example:9080/message", "1045", "1045", data, null);
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
			case 1045:
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null && bundle.containsKey("MSG_BODY_DATA")) {
					String bodyData = bundle.getString("MSG_BODY_DATA");
					TalkNewParse1045 parse = new TalkNewParse1045(DeviceInfoUtil.getLanguage(LocationCitySelect.this));
					if(parse.parse(bodyData)){
						// A return code of 1 fills the list; -503 or -502 calls
						// TalkService.startUserKill; any other code goes to processErrorRet. A
						// failed parse or a missing body shows the network dialog.
						if(parse.retCode == 1L){
							//success 동 리스트 
							items = parse.countryCityCodeList;
							cityAdapter = new CitySelectAdapter(LocationCitySelect.this, items);
							lvList.setAdapter(cityAdapter);
						}else if( parse.retCode == -503L
								  || parse.retCode == -502L)
						{
							 TalkService.startUserKill(LocationCitySelect.this);
						}
						else{
							processErrorRet(parse.retCode, 1045);
							
						}
						
					}else{
						LayoutUtil.showDefaultDialog(LocationCitySelect.this, LocationCitySelect.this.getString(R.string.cm_cmt_check_network), LocationCitySelect.this.getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				}else{
					//error
					LayoutUtil.showDefaultDialog(LocationCitySelect.this, LocationCitySelect.this.getString(R.string.cm_cmt_check_network), LocationCitySelect.this.getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child closed with the previous button sends no OK, so this screen stays open for
		// another choice.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 1000:
				Intent intent = new Intent();
				// Passes the child's code on unchanged, so every level closes in turn with the
				// same final code.
				intent.putExtra("RESULT_CITY_CODE", data.getStringExtra("RESULT_CITY_CODE"));
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}
}
