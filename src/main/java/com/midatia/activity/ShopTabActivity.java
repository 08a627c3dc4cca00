/*
 * A category picker that shows six tags in a list and the keywords of the selected tag, with
 * icons, in a grid. The field tag holds the selected tag. TitleOnClickListener changes it through
 * the list items and refreshes the grid. GridAdapter reads the keyword and icon arrays for that
 * tag from two maps filled by setTagData. Tapping a keyword returns it as the "keyword" extra with
 * result code 1 and closes the screen.
 */
package com.midatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.model.DatabaseModel;
import com.lantafen.myview.TitleListViewItem;

import java.util.HashMap;
import java.util.Map;

public class ShopTabActivity extends Activity {
	/**
	 * Opened with the same file name as elsewhere, and read here only for the header theme.
	 */
	private SharedPreferences share;	
	//标签
	private ListView tag_list;
	//关键
	private GridView key_grid;
	//关键字
	private Map<String,String[]> keyitems=new HashMap<String, String[]>();
	/**
	 * Both maps are keyed by the tag_arry entries. For each tag the keyword and icon arrays must
	 * have the same length, because the grid size comes from the keywords but icons are indexed by
	 * the same position.
	 */
	private Map<String,int[]> imgitems=new HashMap<String, int[]>();
	//点击的标签
	public String tag;
	//标签内容
	private final String[] tag_arry=new String[]{"女人","男人","数码","美妆","零食","其他"};
	/**
	 * The keyword arrays follow the tag_arry order: women, men, digital, toiletry, food, other.
	 */
	private final String[] women_key=new String[]{"雪纺衫","连衣裙","高跟鞋","T恤   ","短裙","开衫","女包"};
	private final String[] men_key=new String[]{"T恤","衬衫","裤子","鞋子","外套","男包"};
	private final String[] digital_key=new String[]{"单反","相机","手机","ipad","笔记本","电脑"};
	private final String[] toiletry_key=new String[]{"香水","睫毛膏","粉底","口红","保湿套装"};
	private final String[] food_key=new String[]{"软糖","坚果","巧克力","布丁","抹茶"," 蛋糕"};
	private final String[] other_key=new String[]{"太阳镜","耳环","项链","腰带"};
	//标签图标
	private final int[] tag_image=new int[]{R.drawable.women_logo,R.drawable.men_logo,R.drawable.digital_logo,R.drawable.toiletry_logo,R.drawable.food_logo,R.drawable.other_logo};
	/**
	 * The tag_image order and each icon array's order match the arrays above position by position.
	 */
	private final int[] women_image=new int[]{R.drawable.key_women1,R.drawable.key_women2,R.drawable.key_women3,R.drawable.key_women4,R.drawable.key_women5,R.drawable.key_women6,R.drawable.key_women7};
	private final int[] men_image=new int[]{R.drawable.key_men1,R.drawable.key_men2,R.drawable.key_men3,R.drawable.key_men4,R.drawable.key_men5,R.drawable.key_men6};
	private final int[] digital_image=new int[]{R.drawable.key_degital1,R.drawable.key_degital2,R.drawable.key_degital3,R.drawable.key_degital4,R.drawable.key_degital5,R.drawable.key_degital6};
	private final int[] toiletry_image=new int[]{R.drawable.key_toiletry1,R.drawable.key_toiletry2,R.drawable.key_toiletry3,R.drawable.key_toiletry4,R.drawable.key_toiletry5};
	private final int[] food_image=new int[]{R.drawable.key_food1,R.drawable.key_food2,R.drawable.key_food3,R.drawable.key_food4,R.drawable.key_food5,R.drawable.key_food6};
	private final int[] other_image=new int[]{R.drawable.key_other1,R.drawable.key_other2,R.drawable.key_other3,R.drawable.key_other4};
	//记录状态TAG
	private DatabaseModel database=new DatabaseModel();
	//gryid适配器生成
	private GridAdapter gAsapter = new GridAdapter();		
	//关闭界面按钮
	ImageButton back;
	//背景视图
	View shopyab_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏title
		setContentView(R.layout.activity_shoptab);
		share = getSharedPreferences(database.returnTag(), MODE_PRIVATE);
		// The theme defaults to "1". A value outside 1 to 4 leaves the layout's own background.
		String head=share.getString(database.returnTheme(), "1");
		TextView title=(TextView) findViewById(R.id.shaptap_title);
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
		// The maps must be filled and tag set before the grid adapter is attached, since getCount
		// looks up keyitems.get(tag).
		setTagData();
		tag=tag_arry[0];
		shopyab_view=findViewById(R.id.shopyab_view);
		shopyab_view.setOnClickListener(exitShoptab);
		//初始化
		back=(ImageButton) findViewById(R.id.shop_btn_back);
		back.setOnClickListener(exitShoptab);
		//标签listview
		tag_list=(ListView) findViewById(R.id.shop_tag_list);
		tag_list.setAdapter(lAdapter);
		//关键字gridview
		key_grid=(GridView) findViewById(R.id.shop_key_grid);	
		key_grid.setAdapter(gAsapter);
		key_grid.setOnItemClickListener(new GridViewListener());
	}
	
	private void setTagData(){
		keyitems.put(tag_arry[0], women_key);
		keyitems.put(tag_arry[1], men_key);
		keyitems.put(tag_arry[2], digital_key);
		keyitems.put(tag_arry[3], toiletry_key);
		keyitems.put(tag_arry[4], food_key);
		keyitems.put(tag_arry[5], other_key);
		imgitems.put(tag_arry[0], women_image);
		imgitems.put(tag_arry[1], men_image);
		imgitems.put(tag_arry[2], digital_image);
		imgitems.put(tag_arry[3], toiletry_image);
		imgitems.put(tag_arry[4], food_image);
		imgitems.put(tag_arry[5], other_image);
	}
	/**初始化标签
	 * 
	 */
	private BaseAdapter lAdapter=new BaseAdapter() {		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new item for each row without reusing convertView. Each item gets its own
			// listener for tag selection.
			TitleListViewItem retval = new TitleListViewItem(ShopTabActivity.this);
			retval.setOnTitleItemListener(new TitleOnClickListener());
			retval.setText(tag_arry[position]);
			retval.setImage(tag_image[position]);
			return retval;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			// The list shows one row for each tag, six in all.
			return tag_arry.length;
		}
	};
	
	/**退出ShoapTabActivity，
	 * 
	 */
	private OnClickListener  exitShoptab=new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();			
		}
	};

	/**
	 * 用来载入当前标签下关键字的文字和图标，显示在网格中
	 * 
	 *
	 */
	public class GridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count follows the current tag, for example 7 for the first tag and 4 for the
			// last.
			return keyitems.get(tag).length;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call.
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_grid__item, null);
			TextView  title = (TextView) retval.findViewById(R.id.shop_keyword_text);   
			ImageView  image = (ImageView) retval.findViewById(R.id.shop_keyword_img);
			title.setText(keyitems.get(tag)[position]);
			image.setImageResource(imgitems.get(tag)[position]);
			return retval;
		}
		
		private OnClickListener mOnButtonClicked = new OnClickListener() {
			public void onClick(View v) {
			}
		};
	}
	
	/**
	 * 标签条目的点击响应  listener
	 * 
	 */
	public class TitleOnClickListener implements TitleListViewItem.onTitleItemListener
	{
		@Override
		public void onClick() {		
			// Resets only the rows currently attached to the list to their default look.
			for (int i = 0; i < tag_list.getChildCount(); i++){
				((TitleListViewItem)tag_list.getChildAt(i)).setDefault();
			}
		}

		@Override
		public void setTag(String t) {
			// Changes the tag used by both the grid adapter and the keyword click handler.
			tag=t;
		}

		@Override
		public void freshGridview() {
			// Makes the grid re-read the count and cells for the new tag.
			gAsapter.notifyDataSetChanged();			
		}
	}
	
	/**关键字点击相应事件
	 * 
	 */
	class GridViewListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			// Puts the result into the activity's own launching intent rather than a new one.
			Intent intent = ShopTabActivity.this.getIntent();  
			Bundle data = new Bundle();    
			String keyword;
			// For the first two tags the keyword is prefixed with the first character of the tag
			// name, for example the first tag with its first keyword. Other tags send the bare
			// keyword.
			if(tag.equals(tag_arry[0])){
				keyword="女"+keyitems.get(tag)[position];
			}else if(tag.equals(tag_arry[1])){
				keyword="男"+keyitems.get(tag)[position];
			}else{
				keyword=keyitems.get(tag)[position];
			}
			data.putString("keyword", keyword);  
			intent.putExtras(data);
			// The caller gets result code 1 with the "keyword" extra.
			ShopTabActivity.this.setResult(1, intent);
			ShopTabActivity.this.finish();
		}		
	}
}
