/*
 * Builds the home screen: the selected school, a cart badge, a grid of product type entrances and
 * shortcut tiles. On each resume it refreshes the school label, fetches the top-level product
 * types from the server and reads the cart count from the local database. A reply with data is
 * saved to the local table on a worker thread and drawn, while an error or empty reply draws the
 * saved copy instead. On the first resume only, an AMap location client starts. If the located
 * school differs from the stored one, a dialog offers to switch. Tiles and entrances open other
 * activities.
 */
package com.dorvivia.wmpt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.cloud.CloudItemDetail;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.LocationActivity;
import com.dorvivia.wmpt.activity.ProductActivity;
import com.dorvivia.wmpt.activity.ShopcarActivity;
import com.dorvivia.wmpt.db.dao.ProductTypeDao;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.ProductTypeLevel;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.utils.AmapUtils;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.L;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.FlowLayout;
import com.dorvivia.wmpt.view.MyToast;
import com.dorvivia.wmpt.view.NetworkImageView;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class IndexFragment extends BaseFragment implements View.OnClickListener{

    private View mParent;

    AMapLocationClient mLocationClient;
    /**
     * Makes location start the AMap client only on the first call, so later resumes and the switch
     * callback only refresh the school label.
     */
    boolean firstIn = true;
    private ImageView iv_location;
    private TextView tv_school;
    private RelativeLayout layout_shopcar;
    private TextView tv_shopcar_count;
    private RelativeLayout layout_panic;
    private RelativeLayout layout_recommend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_index,container,false);
        initView();
        return mParent;
    }

    @Override
    public void onResume() {
        super.onResume();
        location();
        // Fetched again on every resume, so entrance changes on the server show when the user
        // returns to this screen.
        loadEntrance();
        //更新购物车
        Integer count = ShopcarDao.getInstance(getContext()).getCount();
        // A null or zero count hides the badge; any other count is shown as its decimal text.
        if (count == null || count == 0){
            tv_shopcar_count.setVisibility(View.GONE);
        }else{
            tv_shopcar_count.setVisibility(View.VISIBLE);
            tv_shopcar_count.setText(count.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only after the first location call, so it may be null here; it is
        // stopped if running and then released.
        if(mLocationClient!=null){
            if(mLocationClient.isStarted()){
                mLocationClient.stopLocation();
            }
            mLocationClient.onDestroy();
        }
    }

    /**
     * Fallback used when the server gives no usable list: draws whatever ProductTypeDao has
     * stored, or nothing if it returns null.
     */
    private void loadLocalEntrance(){
        mEntrances =  ProductTypeDao.getInstance(getContext()).queryAll();
        if(mEntrances!=null){
            changeEntrance(mEntrances);
        }
    }

    private List<ProductTypeLevel> mEntrances;
    private void loadEntrance(){
        // Asks only for types with parentId 0, the top level, which are what the entrance grid
        // shows.
        postAsync("https://www.takeout.example/sdk/productTypeLevel/selectByExample",
                new HttpUtils.ResultCallback<ResultData<Page<ProductTypeLevel>>>(){
                    @Override
                    public void onError(int statusCode, Throwable error) {
                        loadLocalEntrance();
                    }
                    @Override
                    public void onResponse(ResultData<Page<ProductTypeLevel>> response) {
                        if(response!=null && response.getCode() == 200){
                            // On code 200 the server list replaces mEntrances; a null list falls
                            // back to the local copy below.
                            mEntrances =  response.getData().getList();
                            if(mEntrances!=null){
                                // The database write runs off the main thread; the grid is drawn
                                // right away from the same list without waiting for it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProductTypeDao.getInstance(getContext())
                                                .insertBigTypeList(mEntrances);
                                    }
                                }).start();
                                changeEntrance(mEntrances);
                            }else{
                                loadLocalEntrance();
                            }
                        }else{
                            loadLocalEntrance();
                        }
                    }
                },new String[][]{
                        {"parentId","0"}});
    }

    private FlowLayout mFlowLayout;
    private void changeEntrance(List<ProductTypeLevel> entrances){
        // The lock is on the class object, so no two calls to this method, from any instance,
        // rebuild a grid at the same time.
        synchronized(IndexFragment.class) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Clears the grid first, so each call replaces the entrances rather than adding to
            // them.
            mFlowLayout.removeAllViews();
            for (final ProductTypeLevel type : entrances) {
                //不再显示
                if (type.getStatus() == 0) {
                    continue;
                }

                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_entrance, mFlowLayout, false);
                NetworkImageView iv = layout.findViewById(R.id.iv_entrance_img);
                L.e(type.getImgUrl());
                iv.setImageUrl(type.getImgUrl());
                TextView tv = layout.findViewById(R.id.tv_entrance_text);
                tv.setText(type.getName());
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                // Each entrance is a quarter of the grid's current width, giving four per row; for
                // example a 1000 px grid gives 250 px cells.
                layoutParams.width = mFlowLayout.getWidth() / 4;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ProductActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole ProductTypeLevel goes to ProductActivity as a Serializable
                        // extra under the key "type".
                        bundle.putSerializable("type", type);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
                mFlowLayout.addView(layout);
            }
        }
    }

    private void location(){

        // The stored school is read on every call, so the label follows a switch made in the
        // dialog. It stays unchanged when nothing is stored.
        final SchoolAddress school = SchoolDao.getInstance(getContext()).queryChecked();
        if (school != null){
            tv_school.setText(school.getSchool());
        }
        if(firstIn){
            firstIn = false;
            mLocationClient = AmapUtils.getClient(getContext(), new AmapUtils.OnSearchListener() {
                @Override
                public void onSearched(List<CloudItem> clouds) {

                }

                @Override
                public void onDetailAsyn(final CloudItemDetail cloudItemDetail) {
                    if (cloudItemDetail != null){

                        // The located place carries its school id as text in the custom field
                        // address_level_id, parsed here to compare with the stored school.
                        final long addressLevelId = Long.parseLong(cloudItemDetail.getCustomfield().get("address_level_id"));

                        //如果当前学校跟定位到的学校不一样
                        if(school == null || addressLevelId != school.getAddressLevelId()){
                            final MaterialDialog dialog = new MaterialDialog(getContext());
                            dialog.setTitle("切换学校");
                            dialog.setMessage("定位到你所在 : \n"+cloudItemDetail.getTitle());
                            dialog.setPositiveButton("马上切换", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SchoolAddress located = new SchoolAddress();
                                    located.setAddressLevelId(addressLevelId);
                                    located.setSchool(cloudItemDetail.getTitle());
                                    located.setChecked(1);
                                    // Stores the located school as the checked one. Calling
                                    // location again then rereads it and updates the label, and
                                    // does not restart the client because firstIn is already
                                    // false.
                                    SchoolDao.getInstance(getContext()).updateChecked(located);
                                    location();
                                    T.showShort(getContext(),"已切换至："+located.getSchool());
                                    dialog.dismiss();
                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    }
                    System.out.println("");
                }
            });
            // Location results come back through the listener above, which may show the dialog.
            mLocationClient.startLocation();
        }
    }

    private void initView() {
        //location
        iv_location = mParent.findViewById(R.id.iv_location);
        tv_school = mParent.findViewById(R.id.tv_school);
        //shopcar
        layout_shopcar = mParent.findViewById(R.id.layout_shopcar);
        tv_shopcar_count = mParent.findViewById(R.id.tv_shopcar_count);

        mFlowLayout = mParent.findViewById(R.id.index_flow_layout);

        layout_panic = mParent.findViewById(R.id.layout_panic);
        layout_recommend = mParent.findViewById(R.id.layout_recommend);

        //点击也定位
        iv_location.setOnClickListener(this);
        tv_school.setOnClickListener(this);
        layout_shopcar.setOnClickListener(this);
        layout_panic.setOnClickListener(this);
        layout_recommend.setOnClickListener(this);
    }


    public void click(View view){
        switch (view.getId()){
            case R.id.iv_location:
            // The pin icon and the school name both open the location screen.
            case R.id.tv_school:{
                getContext().startActivity(new Intent(getContext(),LocationActivity.class));
                break;
            }
            case R.id.layout_shopcar:{
                getContext().startActivity(new Intent(getContext(),ShopcarActivity.class));
                break;
            }
            case R.id.layout_recommend:{
                Intent intent = new Intent(getContext(),ProductActivity.class);
                // The extra recommend = 1 asks ProductActivity for the recommended list rather
                // than a product type.
                intent.putExtra("recommend",1);
                getContext().startActivity(intent);
                break;
            }
            case R.id.layout_panic:{
                MyToast.makeText(getContext(),"敬请期待").setImageResource(R.mipmap.guji_se).show();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        click(v);
    }
}
