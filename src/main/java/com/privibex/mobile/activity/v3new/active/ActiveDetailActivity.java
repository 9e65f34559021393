/*
 * Shows one event fetched from the server and lets the user join, quit, sign in or out, change the
 * sign setting, open its route and share it. loadActiveDetail posts the event id, doSuccessResult
 * parses the reply's "response" object into the activeData string map, and fillActiveDetail
 * renders it and decides which bottom buttons and panels are visible. Every request goes through
 * httpSendPost after setting the shared requestType field, and doSuccessResult, doFail and
 * onRequestCancel branch on that field, so only the most recently started request is remembered.
 * Each successful change reloads the detail. Two preference keys, "share_loc_id" and
 * "privibex_aid", are written from here.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.dialog.InputDialog;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.myview.ShSwitchView;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.ShareHelper;
import com.valdelin.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 * 
 */
public class ActiveDetailActivity extends BaseActivity implements OnClickListener
{

    @ViewInject(R.id.tv_title)
    private TextView tv_title;//活动标题
    @ViewInject(R.id.tv_puber)
    private TextView tv_puber;//活动创建人
    @ViewInject(R.id.tv_stime)
    private TextView tv_stime;//开始时间
    @ViewInject(R.id.tv_etime)
    private TextView tv_etime;//结束时间
    @ViewInject(R.id.tv_address)
    private TextView tv_address;//活动地点
    @ViewInject(R.id.tv_linkman)
    private TextView tv_linkman;//联系人
    @ViewInject(R.id.tv_linkman_phone)
    private TextView tv_linkman_phone;//联系人手机号码
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;//里程数
    @ViewInject(R.id.tv_ispeform)
    private TextView tv_ispeform;//是否需要确认
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;//费用标准
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;//活动简介
    @ViewInject(R.id.rl_lushu)
    private TextView rl_lushu;//活动路书
    @ViewInject(R.id.rl_cyqk)
    private RelativeLayout rl_cyqk;//参与情况
    @ViewInject(R.id.tv_cyqk)
    private TextView tv_cyqk;//参与情况文本
    /**
     * Badge for the "leavecount" value; fillActiveDetail hides it for empty or "0", and
     * onActivityResult reads its text back as a number.
     */
    @ViewInject(R.id.tv_tlcount)
    private TextView tv_tlcount;
    @ViewInject(R.id.rl_zbxq)
    private TextView rl_zbxq;//装备清单
    @ViewInject(R.id.rl_zysx)
    private TextView rl_zysx;//注意事项
    @ViewInject(R.id.rl_mzsm)
    private TextView rl_mzsm;//声明
    @ViewInject(R.id.rl_hdtl)
    private RelativeLayout rl_hdtl;//活动通知
    @ViewInject(R.id.btn_join)
    private Button btn_join;
    @ViewInject(R.id.btn_exit)
    private Button btn_exit;
    @ViewInject(R.id.btn_qd)
    private Button btn_qd;
    @ViewInject(R.id.rl_bottom)
    private RelativeLayout rl_bottom;// 底部
    @ViewInject(R.id.rl_kqhd)
    private RelativeLayout rl_kqhd;// 开启活动（领队）

    @ViewInject(R.id.switch_qd)
    private ShSwitchView switch_qd;// 允许签到

    @ViewInject(R.id.switch_share)
    private ShSwitchView switch_share;// 共享位置

    @ViewInject(R.id.v_bottom)
    private View v_bottom;
    @ViewInject(R.id.v_2)
    private View v_2;
    @ViewInject(R.id.ll_1)
    private LinearLayout ll_1;

    /**
     * Server "isjoin" value; btn_join only acts while it is "0", and it is forwarded to
     * BaoMingListActivity.
     */
    private String joinStatus = "0";
    /**
     * Event id from the launching intent's "id" extra, sent as "id" or "eid" in every event
     * request and stored as the location-share id.
     */
    String activeId = "";
    /**
     * String map of the findMEvent "response" object, replaced on each detail reply, emptied
     * before each reload and passed whole to the edit screen.
     */
    private HashMap<String, String> activeData = new HashMap<String, String>();
    /**
     * Server "rid" value; empty or "0" means the event has no route and the route row only shows a
     * toast.
     */
    private String routeId = "";
    private String equipment = "";//装备信息
    private String notice = "";//注意事项
    private String disclaimer = "";//活动声明

    @ViewInject(R.id.iv_right)
    private ImageView rightImageView;
    @ViewInject(R.id.btn_edit)
    private Button btn_edit;// 编辑按钮
    /**
     * Tag of the request in flight: 1000 detail, 1001 sign setting, 1002 join, 1003 sign in/out,
     * 1004 quit, 1010 route. It is set before the network check, so it changes even when no
     * request is sent.
     */
    private int requestType = 1000;//活动详情
    /**
     * Used both to format the start time into startTimeStr and to format the current time in
     * modifySign, so the two compared strings share one layout.
     */
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    @ViewInject(R.id.text_title)
    private TextView headerTitle;
    @ViewInject(R.id.btn_back)
    private ImageView backButton;
    /**
     * Server "isaudi" value; "1" makes joining ask for a phone number first and selects the
     * waiting-for-review toast after joining.
     */
    private String auditStatus = "0";// 是否需要确认
    /**
     * Stays 0 until a reply has a non-empty "plat"; passed to the map screen when the address is
     * tapped.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Server "issign"; "0" hides the sign-in controls, "1" turns the sign switch on when a sign
     * date exists.
     */
    private String signStatus;
    private String checkSignStatus = "0";
    /**
     * Server "issigntype"; "1" sends the participation row to BaoMingChanKanActivity even for
     * non-owners.
     */
    private String signType = "0";
    @ViewInject(R.id.v_fgc)
    private View v_fgc;// 分隔线
    /**
     * Server "uid" of the event; compared with Privibex_constant.uid to give the owner a different
     * bottom area and the edit button.
     */
    private String ownerId = "";
    /**
     * Formatted start time, empty until the first detail reply; modifySign compares the current
     * time against it.
     */
    private String startTimeStr = "";
    private String endFlag = "0";
    private String startFlag = "0";
    /**
     * Built by handleRouteResponse and handed to the route screen; nulled when a route reply fails
     * to parse.
     */
    private LuShuBean routeBean;// 路书实体
    private List<Routeinfo> routeInfos = new ArrayList<Routeinfo>();
    /**
     * Event name, appended to the text sent to team friends when sharing.
     */
    private String activeName = "";
    @ViewInject(R.id.ll_share)
    private LinearLayout ll_share;// 分享窗口

    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;// 取消分享
    @ViewInject(R.id.iv_share_weixin)
    private ImageView iv_share_weixin;// 分享-微信好友
    @ViewInject(R.id.iv_share_weibo)
    private ImageView iv_share_weibo;// 分享-微博
    @ViewInject(R.id.iv_share_pyq)
    private ImageView iv_share_pyq;// 分享-朋友圈
    @ViewInject(R.id.iv_share_friend)
    private ImageView iv_share_friend;// 分享-车队好友
    @ViewInject(R.id.tv_friend)
    private TextView tv_friend;// 文字标注
    /**
     * Created in onCreate after injection because it needs the injected root layout.
     */
    private ShareHelper shareHelper;

    @ViewInject(R.id.root)
    private RelativeLayout root;

    private String sharePath;

    private String shareCode;
    
    /**
     * Event id whose location sharing is switched on, read from preferences; only one id is stored
     * at a time.
     */
    private String shareLocId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Injection must run before initViews, which dereferences the injected views, and the
        // detail load starts only after all listeners are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activte_layout);
        ViewUtils.inject(this);
        initViews();
        shareHelper = new ShareHelper(context, root);

        loadActiveDetail();
    }

    private void initViews()
    {
        // The share switch starts on only when the stored id equals this event's id; any other
        // stored id leaves it off here.
        shareLocId = baseShared.getString("share_loc_id", "");
        iv_share_friend.setVisibility(View.VISIBLE);
        tv_friend.setVisibility(View.VISIBLE);
        activeId = getIntent().getStringExtra("id");
        if(activeId.equals(shareLocId)){
            switch_share.setOn(true, true);
        }else{
            switch_share.setOn(false, true);
        }
        // Registers this screen with ActivityTaskManager under a fixed key; initViews runs again
        // after an edit, repeating the registration and listener setup.
        ActivityTaskManager.getInstance().putActivity("ActiveDetailActivity", this);

        backButton.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.huodong_fenxiang);
        headerTitle.setText(R.string.tv_title_active_detail);

        rightImageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        btn_join.setOnClickListener(this);// 申请参加
        btn_exit.setOnClickListener(this);// 退出
        btn_qd.setOnClickListener(this);// 签到

        rl_lushu.setOnClickListener(this);// 活动路书
        rl_cyqk.setOnClickListener(this);// 参与情况
        rl_zbxq.setOnClickListener(this);// 装备清单
        rl_zysx.setOnClickListener(this);// 注意事项
        rl_mzsm.setOnClickListener(this);// 活动声明
        rl_hdtl.setOnClickListener(this);

        iv_share_weixin.setOnClickListener(this);
        iv_share_pyq.setOnClickListener(this);
        iv_share_friend.setOnClickListener(this);
        iv_share_weibo.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        btn_edit.setOnClickListener(this);// 编辑按钮
        v_fgc.setOnClickListener(this);// 分隔线

        ButtonColorFilter.setButtonFocusChanged(btn_join);
        ButtonColorFilter.setButtonFocusChanged(btn_exit);
        ButtonColorFilter.setButtonFocusChanged(btn_qd);

        switch_qd.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener()
        {

            @Override
            public void onSwitchStateChange(boolean on)
            {
                // When code sets the switch it raises switchUpdating first, so a callback during
                // that time skips the modifySign request; the flag is cleared after every callback
                // so the next user toggle is sent.
                if (!switchUpdating)
                    modifySign(on);
                switchUpdating = false;
            }
        });
        
        switch_share.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener()
        {

            @Override
            public void onSwitchStateChange(boolean on){
                // Turning the switch on replaces whatever event id was stored; turning it off
                // clears the key even if it held another event's id.
                if(on){
                    editor.putString("share_loc_id", activeId);
                }else{
                    editor.putString("share_loc_id", "");
                }
                editor.commit();
            }
        });

    }

    final void loadActiveDetail()
    {
        // Marks the reply as a detail reply; the map is emptied before the network check, so it
        // stays empty when there is no network.
        requestType = 1000;
        if (activeData != null)
            activeData.clear();
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            MyTools.showToast(context, R.string.net_tip);
            return;
        }
        LogUtil.log("getData", "true");
        showProgressDialog(getString(R.string.dialog_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MyTools.getUid(baseShared));
        params.addBodyParameter("id", activeId);
        // The reply arrives in doSuccessResult, which parses it and calls fillActiveDetail.
        httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findMEvent), params);
    }
    
    /**
     * Builds a LuShuBean and the Routeinfo list from a findRoute reply, then opens
     * AddNewRoadBookActivity with them. Every getString here throws on a missing key, and any
     * JSONException clears routeBean so the route screen is not opened.
     */
    private void handleRouteResponse(String response){
        try
        {
            // An empty reply returns here before the toast and navigation at the end, so nothing
            // is shown.
            if (TextUtils.isEmpty(response)){
                return;
            }
            routeInfos.clear();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject dataObject = jsonObject.getJSONObject("response");
            // The route's "name" field, passed to LuShuBean as its name argument.
            String base = dataObject.getString("name");
            String createdate = dataObject.getString("createdate");
            String routeimg = dataObject.getString("routeimg");
            String distance = dataObject.getString("distance");
            String isroute = dataObject.getString("isroute");
            String id = dataObject.getString("id");
            String type = dataObject.getString("type");
            String locus = dataObject.getString("locus");
            String ispublish = dataObject.getString("ispublish");
            String userimg = dataObject.getString("userimg");
            String uname = dataObject.getString("uname");
            String concerned = dataObject.getString("concerned");
            String praisecount = dataObject.getString("praisecount");
            String conactcount = dataObject.getString("conactcount");
            String downcount = dataObject.getString("downcount");
            String sharecode = dataObject.getString("sharecode");
            String sharepath = dataObject.getString("sharepath");
            String editdate = dataObject.getString("editdate");
            String ouname = dataObject.getString("ouname");
            String isdown = dataObject.getString("isdown");
            String ispraise = dataObject.getString("ispraise");
            String isconact = dataObject.getString("isconact");
            
            // 添加开始页
            if (!TextUtils.isEmpty(locus))
            {
                // Points are separated by ";" and fields by ",": latitude, longitude, then
                // optional date, address and, at index 5, the modify flag; index 4 is not read.
                // For "30.1,120.2" the date and address are "" and the flag "0".
                String[] locusArrays = locus.split(";");
                int length = locusArrays.length;
                for (int i = 0; i < length; i++)
                {
                    String[] lat_lons = locusArrays[i].split(",");
                    if (lat_lons == null)
                    {
                        continue;
                    }
                    String lat = lat_lons[0];
                    String lon = lat_lons[1];
                    String address = "";
                    if (lat_lons.length >= 4)
                        address = lat_lons[3];
                    // The first point gets "1", the last "2", and middle points i + 2; with four
                    // points the sorts are 1, 3, 4, 2. A single point is both first and last, so
                    // the last check wins and it gets "2".
                    String sort = "1";
                    if (i >= 1)
                        sort = (i + 2) + "";
                    if (i == length - 1)
                        sort = "2";
                    String date = "";
                    if (lat_lons.length >= 3)
                        date = lat_lons[2];
                    String isModify_i = "0";
                    if (lat_lons.length >= 6)
                        isModify_i = lat_lons[5];

                    // Locus points pass "0" in the tenth argument and no image; the server route
                    // points below pass "1" there.
                    Routeinfo routeinfo = new Routeinfo(id, date, "", "", lat, lon, address, sort, "", "0", isModify_i);
                    // routeInfos is cleared at the start of each reply, so these points start a
                    // fresh list.
                    routeInfos.add(routeinfo);
                }
            }
            // Server "routeinfos" entries are appended after the locus points, keeping each
            // entry's own "sort".
            JSONArray routes = dataObject.getJSONArray("routeinfos");
            int length = routes.length();
            for (int j = 0; j < length; j++)
            {
                JSONObject object = routes.getJSONObject(j);
                String latitude = object.getString("latitude");
                String longitude = object.getString("longitude");
                String address = object.getString("address");
                String sort = object.getString("sort");
                String createdate2 = object.getString("createdate");
                String routeimg2 = object.getString("routeimg");
                String routedesc = object.getString("routedesc");
                String locImagePath = "";
                // The cached image path is the route cache directory plus the part of the URL
                // after the last "/"; for "a/b/c.jpg" that is cacheDir_lusu + "c.jpg". An empty
                // image leaves the path "".
                if (!TextUtils.isEmpty(routeimg2))
                    locImagePath = Privibex_constant.cacheDir_lusu
                            + routeimg2.substring(routeimg2.lastIndexOf("/") + 1);
                Routeinfo routeinfo = new Routeinfo(id, createdate2, locImagePath, routeimg2,
                        latitude, longitude, address, sort, routedesc, "1", "");
                routeInfos.add(routeinfo);
            }
            String uid = dataObject.getString("uid");
            String alllocus = dataObject.getString("alllocus");
            String img = "";
            if (!TextUtils.isEmpty(routeimg))
            {
                // Only the file name of the route image is kept for the bean's image argument; the
                // full value is passed as well.
                img = routeimg.substring(routeimg.lastIndexOf("/") + 1);
            }
            routeBean = new LuShuBean(id, uid, userimg, uname, type + "", "1", ispublish,
                    concerned, praisecount, conactcount, downcount, base, createdate, img,
                    routeimg, "0", distance, isroute, alllocus, sharecode, sharepath, ouname,
                    editdate, isdown, ispraise, isconact);
        } catch (JSONException e)
        {
            e.printStackTrace();
            routeBean = null;
        }
        
        // routeBean is null here only when parsing threw, because a successful parse always
        // assigns a new bean.
        if (routeBean != null)
        {
            Intent intent = new Intent(context, AddNewRoadBookActivity.class);
            intent.putExtra("lusuBean", routeBean);
            intent.putExtra("routeinfos", (Serializable) routeInfos);
            intent.putExtra("flag", 3);
            startActivity(intent);
        }else
        {
            MyTools.showToast(context, R.string.tv_lusu_not_data_link);
        }
    }

    boolean switchUpdating;

    private void fillActiveDetail()
    {
        // Nothing renders until a detail reply has filled the map.
        if (activeData == null || activeData.size() <= 0)
            return;
        activeName = activeData.get("name");
        tv_title.setText(activeData.get("name"));
        String stime = activeData.get("startdate");
        String etime = activeData.get("enddate");
        
        // Selects how the publisher is named: "0" and "1" build it from the "uname", "uodierid"
        // and "mname" values, any other type shows the fixed string resource.
        String type = activeData.get("type");
        
        String uodierid = activeData.get("uname");
        String username = activeData.get("uodierid");
        String modifyName = activeData.get("mname");

        // For type "0" the "uname" value wins when non-empty, otherwise the "uodierid" value is
        // used.
        if("0".equals(type)){
            if (!TextUtils.isEmpty(uodierid)){
                username = uodierid;
            }

        }else if("1".equals(type)){
            // Only type "1" records "mid"; the edit button later sends this as "mid", so other
            // types send whatever value it held before.
            activeMid = activeData.get("mid");
            if (!TextUtils.isEmpty(uodierid)){
                // Type "1" shows "mname--" followed by "uname", or by "uodierid" when "uname" is
                // empty.
                username = modifyName + "--" + activeData.get("uname");
            }else{
                username = modifyName + "--" + username;
            }
        }else{
            username = getString(R.string.tv_gf);
        }

        tv_puber.setText(getString(R.string.tv_active_publisher) + username);
        endFlag = activeData.get("isend");
        startFlag = activeData.get("isstart");
        // Start and end are parsed as long numbers and formatted with dateFormat; startTimeStr is
        // kept for the check in modifySign.
        startTimeStr = DateUtils.formatTime(Long.parseLong(stime), dateFormat);
        tv_stime.setText(getString(R.string.tv_active_stime) + startTimeStr);
        String dsate = DateUtils.formatTime(Long.parseLong(etime), dateFormat);
        tv_etime.setText(getString(R.string.tv_active_etime) + dsate);

        tv_address.setText(activeData.get("paddress"));
        tv_linkman.setText(getString(R.string.tv_active_linkman) + activeData.get("linkman"));
        tv_linkman_phone.setText(getString(R.string.tv_active_linkman_num)
                + activeData.get("linkphone"));
        String distance = activeData.get("distance");
        // The distance value is divided by 1000 and formatted with two as the decimal argument
        // before "KM" is added: "12345" becomes 12.345 before formatting. An empty value shows
        // "0KM".
        String dist = TextUtils.isEmpty(distance) ? "0KM" : DateUtils.formatDecimal(
                Double.parseDouble(distance) / 1000, 2) + "KM";
        tv_distance.setText(getString(R.string.tv_active_all_miles) + dist);
        tv_cost.setText(getString(R.string.tv_active_costs) + activeData.get("money"));
        auditStatus = activeData.get("isaudi");
        String plat = activeData.get("plat");
        String plon = activeData.get("plon");
        String leavecount = activeData.get("leavecount");
        // The badge shows the raw count only when it is neither empty nor "0"; onActivityResult
        // relies on a visible badge holding a number.
        if (TextUtils.isEmpty(leavecount) || "0".equals(leavecount))
        {
            tv_tlcount.setVisibility(View.GONE);
        } else
        {
            tv_tlcount.setVisibility(View.VISIBLE);
            tv_tlcount.setText(leavecount);
        }
        // Coordinates are overwritten only when present, so a missing value keeps the previous
        // one, initially 0.
        if (!TextUtils.isEmpty(plon))
        {
            longitude = Double.parseDouble(plon);
        }
        if (!TextUtils.isEmpty(plat))
        {
            latitude = Double.parseDouble(plat);
        }
        // Defaults to the "no" text; only an "isaudi" of exactly "1" shows "yes".
        String strYes = getString(R.string.btn_text_no);
        if ("1".equals(auditStatus))
        {
            strYes = getString(R.string.btn_text_yes);
        }
        tv_ispeform.setText(getString(R.string.tv_active_need_affirm) + strYes);
        tv_desc.setText("   " + activeData.get("descp"));

        // Applicants are "eusercount" plus "eausercount" and confirmed are "eusercount". With 3, 2
        // and a limit of 10 the text reads 5 applied, 3 confirmed, 7 remaining; a limit of 0 shows
        // the no-limit text instead of a remainder.
        int eusercount = Integer.parseInt(activeData.get("eusercount"));
        int eausercount = Integer.parseInt(activeData.get("eausercount"));
        int total = eusercount + eausercount;
        int cyCount = Integer.parseInt(activeData.get("eusercount"));//参与人数
        int bmCount = Integer.parseInt(activeData.get("usercount"));//名额上限，0为不限
        String str = "";
        if (bmCount == 0)
        {
            str = getString(R.string.tv_active_apply) + total
                    + getString(R.string.tv_active_person_affirm) + cyCount
                    + getString(R.string.tv_active_person_no_upper);
        } else
        {
            str = getString(R.string.tv_active_apply) + total
                    + getString(R.string.tv_active_person_affirm) + cyCount
                    + getString(R.string.tv_active_person_surplus) + (bmCount - cyCount)
                    + getString(R.string.tv_active_quota);
        }
        tv_cyqk.setText(str);

        routeId = activeData.get("rid");

        // The full raw value is kept in the field so a tap on the row shows it in
        // ShowContentActivity; an empty value leaves the row's layout text unchanged.
        equipment = activeData.get("equip");
        if (!TextUtils.isEmpty(equipment))
        {
            // The label and the value are combined as HTML. The &nbsp; entities keep a gap that
            // ordinary spaces would collapse.
            String equipment_str = getString(R.string.tv_active_equip_require)
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font>"
                    + equipment + "</font></small>";
            rl_zbxq.setText(Html.fromHtml(equipment_str));
        }
        // Same label-plus-small-text HTML as the equipment row; an empty notice leaves the row's
        // layout text.
        notice = activeData.get("notice");
        if (!TextUtils.isEmpty(notice))
        {
            String notice_str = getString(R.string.tv_active_matters_need_attention)
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font>"
                    + notice + "</font></small>";
            rl_zysx.setText(Html.fromHtml(notice_str));
        }
        // Same HTML pattern for the disclaimer row; an empty value leaves the layout text.
        disclaimer = activeData.get("disclaimer");
        if (!TextUtils.isEmpty(disclaimer))
        {
            String disclaimer_str = getString(R.string.tv_active_disclaimer)
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<small><font>"
                    + disclaimer + "</font></small>";
            rl_mzsm.setText(Html.fromHtml(disclaimer_str));
        }

        joinStatus = activeData.get("isjoin");// 0=未报名 1=待审核 2=已通过
        checkSignStatus = activeData.get("checksign");// 0=未开始签到 1=已签到 2=完成签退
        signStatus = activeData.get("issign");
        sharePath = activeData.get("sharepath");
        shareCode = activeData.get("sharecode");
        String isEnd = activeData.get("isend");// 否结束
        ownerId = activeData.get("uid");// 拥有者ID
        // The edit button is made visible only when "isstart" is "0", the current user owns the
        // event and the type is not "2"; this method never hides it.
        if (("0".equals(startFlag)) && ownerId.equals(Privibex_constant.uid) && !type.equals("2")){
            btn_edit.setVisibility(View.VISIBLE);// 未开始的活动可编辑
        }
        signType = activeData.get("issigntype");
        String signDate = activeData.get("signdate");

        // An ended event hides every action area, whatever the join or sign state.
        if ("1".equals(isEnd))
        {
            v_2.setVisibility(View.GONE);//线
            v_bottom.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            rl_kqhd.setVisibility(View.GONE);
        } else
        {
            // Not joined ("0") shows the bottom bar with the join button; pending ("1") hides the
            // whole bar. The rl_kqhd panel stays hidden in both cases.
            if ("0".equals(joinStatus) || "1".equals(joinStatus))
            {
                v_2.setVisibility(View.GONE);
                v_bottom.setVisibility(View.VISIBLE);
                rl_bottom.setVisibility(View.VISIBLE);
                if ("1".equals(joinStatus))
                {
                    rl_bottom.setVisibility(View.GONE);
                    btn_join.setVisibility(View.GONE);
                } else
                {
                    btn_join.setVisibility(View.VISIBLE);
                }
                rl_kqhd.setVisibility(View.GONE);
            } else if ("2".equals(joinStatus))
            {
                // Approved participants see the bar without the join button; for the owner the
                // exit button and the bar are hidden and the sign button gets another background.
                rl_bottom.setVisibility(View.VISIBLE);
                btn_join.setVisibility(View.GONE);
                ll_1.setVisibility(View.VISIBLE);
                if (Privibex_constant.uid.equals(ownerId))
                {
                    btn_exit.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.GONE);
                    btn_qd.setBackgroundResource(R.drawable.btn_tbule_bg);// 签到
                }

                // With "issign" "0" all sign controls are hidden; otherwise the bar is shown and
                // "issigntype" decides whether the rl_kqhd panel appears.
                if ("0".equals(signStatus))
                {
                    v_2.setVisibility(View.GONE);
                    btn_qd.setVisibility(View.GONE);
                    rl_kqhd.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.GONE);
                } else
                {
                    rl_bottom.setVisibility(View.VISIBLE);
                    if ("0".equals(signType))
                    {
                        v_2.setVisibility(View.GONE);
                        rl_kqhd.setVisibility(View.GONE);
                    } else
                    {
                        rl_kqhd.setVisibility(View.VISIBLE);
                        v_bottom.setVisibility(View.VISIBLE);
                    }
                    // Without a sign date ("0" or empty) the sign button stays hidden, and the
                    // owner's bar is hidden too.
                    if ("0".equals(signDate) || TextUtils.isEmpty(signDate))
                    {
                        v_2.setVisibility(View.GONE);
                        if (Privibex_constant.uid.equals(ownerId))
                        {
                            rl_bottom.setVisibility(View.GONE);
                        }
                        btn_qd.setVisibility(View.GONE);
                    } else
                    {
                        if (signStatus.equals("1"))
                        {
                            // The flag is raised around setOn so the switch listener does not post
                            // a sign change for the state the server just reported.
                            switchUpdating = true;
                            switch_qd.setOn(true, true);
                            switchUpdating = false;
                            btn_qd.setVisibility(View.VISIBLE);
                        }
                    }
                    // "checksign" picks the button: "0" shows sign-in, "1" shows sign-out and
                    // hides exit, any other value hides the button, and the owner's bar as well.
                    if ("0".equals(checkSignStatus))
                    {
                        btn_qd.setText(R.string.tv_active_sign_in);
                    } else if ("1".equals(checkSignStatus))
                    {
                        btn_exit.setVisibility(View.GONE);
                        btn_qd.setText(R.string.tv_active_sign_out);
                    } else
                    {
                        v_2.setVisibility(View.GONE);
                        if (Privibex_constant.uid.equals(ownerId))
                        {
                            rl_bottom.setVisibility(View.GONE);
                        }
                        btn_qd.setVisibility(View.GONE);
                    }
                }
                // Every approved case ends with the separator view shown, including the issign "0"
                // branch that hid it above.
                v_bottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 退团退出活动
     */
    private void quitActive()
    {
        // Posts uid and eid to quitEUser; on success doSuccessResult shows the quit toast and
        // reloads the detail.
        requestType = 1004;
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            MyTools.showToast(context, R.string.net_tip);
            return;
        }
        showProgressDialog(getString(R.string.dialog_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MyTools.getUid(baseShared));
        params.addBodyParameter("eid", activeId);
        httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.quitEUser), params);
    }

    /**
     * The request type follows checkSignStatus: "0" sends "i" and stores activeId as "privibex_aid",
     * "1" sends "o" and clears it. Any other status still sends "i" and leaves the preference
     * untouched.
     */
    private void signIn()
    {
        requestType = 1003;
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            MyTools.showToast(context, R.string.net_tip);
            return;
        }
        String type = "i";
        if ("0".equals(checkSignStatus)){
            type = "i";
            // The preference is written here, before the post, and doSuccessResult does not touch
            // it.
            editor.putString("privibex_aid", activeId).commit();
        }else if ("1".equals(checkSignStatus)){
            type = "o";
            editor.putString("privibex_aid", "").commit();
        }
        
        showProgressDialog(getString(R.string.dialog_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MyTools.getUid(baseShared));
        params.addBodyParameter("eid", activeId);
        params.addBodyParameter("type", type);
        // Address and coordinates are always posted empty from this screen.
        params.addBodyParameter("address", "");
        params.addBodyParameter("lon", "");
        params.addBodyParameter("lat", "");
        httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.signESUser), params);
    }

    private void shareActive()
    {
        // The share text gets the code label and shareCode only when a code exists; the link is
        // sharePath followed by shareCode, or "" when the path is empty. With path "p/" and code
        // "X1" the link is "p/X1".
        String url = getString(R.string.tv_active_share);
        String shareUrl = "";
        if (!TextUtils.isEmpty(sharePath))
            shareUrl = sharePath + shareCode;
        if (!TextUtils.isEmpty(shareCode)){
            url += getString(R.string.tv_lusu_share_code) + shareCode;
        }
        
        String text = getString(R.string.tv_active_share2);
        // shareType 1 uses the helper's general share, 2 and 3 target the two WeChat platform
        // names, and any other value opens the team-friend picker.
        if (shareType == 1){
            shareHelper.share(null, text, url, "", shareUrl);
        }else if (shareType == 2){
            shareHelper.shareToPlatform("Wechat", root, text, url, 1, "", shareUrl);
        }else if (shareType == 3){
            shareHelper.shareToPlatform("WechatMoments", root, text, url, 1, "",
                    shareUrl);
        }else{
            // 分享给车队好友
            Intent intent = new Intent(context, InviteFriendsActivity.class);
            intent.putExtra("content", getString(R.string.tv_share_active) + activeName);
            intent.putExtra("type", 2);
            intent.putExtra("mid", activeId);
            // Friends receive the event id in two forms: plain as "mid" and prefixed with "A:" as
            // "id".
            intent.putExtra("id", "A:" + activeId);
            intent.putExtra("url", "");
            startActivity(intent);
        }
    }
    
    /**
     * Set by onClick just before shareActive is called; 4 selects the team-friend branch.
     */
    private int shareType;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tv_address:
            // 点击进入地址详情
            Intent intent2 = new Intent(context, SelectActiveMapPointActivity.class);
            // The map screen gets the stored coordinates, which are 0 when the reply had none.
            intent2.putExtra("flag", 1);
            intent2.putExtra("lat", latitude);
            intent2.putExtra("lon", longitude);
            startActivity(intent2);
            break;
        case R.id.rl_lushu:
            // A route id of "" or "0" only shows a toast; otherwise findRoute is requested and the
            // reply opens the route screen.
            if (TextUtils.isEmpty(routeId) || "0".equals(routeId))
            {
                MyTools.showToast(context, R.string.toast_active_no_road);
                return;
            } else
            {
                loadRoute();
            }
            break;
        case R.id.rl_cyqk:
            // Non-owners of a non-"1" sign type get the sign-up list with their join status; the
            // owner and everyone on sign type "1" get the other list, which also receives the end
            // flag.
            if (!Privibex_constant.uid.equals(ownerId) && !signType.equals("1"))
            {
                Intent intent = new Intent(context, BaoMingListActivity.class);
                intent.putExtra("mid", activeId);
                intent.putExtra("status", joinStatus);
                intent.putExtra("isSign", signStatus);
                intent.putExtra("isstart", startFlag);
                startActivity(intent);
            } else
            {
                Intent intent = new Intent(context, BaoMingChanKanActivity.class);
                intent.putExtra("mid", activeId);
                intent.putExtra("isSign", signStatus);
                intent.putExtra("isstart", startFlag);
                intent.putExtra("isend", endFlag);
                startActivity(intent);
            }
            break;
        case R.id.rl_zbxq:
            Intent intent4 = new Intent(context, ShowContentActivity.class);
            intent4.putExtra("type", 1);
            intent4.putExtra("data", equipment);
            startActivity(intent4);
            break;
        case R.id.rl_zysx:// 注意事项
            Intent intent5 = new Intent(context, ShowContentActivity.class);
            intent5.putExtra("type", 2);
            intent5.putExtra("data", notice);
            startActivity(intent5);
            break;
        case R.id.rl_mzsm:// 免责声明
            Intent intent6 = new Intent(context, ShowContentActivity.class);
            intent6.putExtra("type", 3);
            intent6.putExtra("data", disclaimer);
            startActivity(intent6);
            break;
        case R.id.rl_hdtl:
            Intent intent = new Intent(context, ActiveNoticeActivity.class);
            intent.putExtra("mid", activeId);
            // Request code 101; onActivityResult expects result 102 with a "count" extra to raise
            // the badge.
            startActivityForResult(intent, 101);
            break;
        case R.id.btn_exit:// 退出活动
            quitActive();
            break;
        case R.id.btn_qd:// 签到
            signIn();
            break;
        case R.id.btn_join:// 申请参加
            // Only users with status "0" can join; when review is required a phone dialog is shown
            // first, otherwise an empty phone is posted.
            if (joinStatus.equals("0"))
            {
                if ("1".equals(auditStatus))
                {// 弹窗输入手机号
                    showAddParticipantDialog();
                } else
                {
                    addParticipant("");
                }
            }
            break;
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_edit:// 编辑
            Intent intent3 = new Intent(context, CreatActiveActivity.class);
            // Request code 102; a result of 101 triggers the delayed full reload in
            // onActivityResult.
            intent3.putExtra("mid", activeMid);
            intent3.putExtra("data", activeData);
            startActivityForResult(intent3, 102);
            break;
        case R.id.iv_right:
            // 显示BottomPupDialog
            intoDialogButtom(ll_share);
            break;
        case R.id.iv_share_friend:
            shareType = 4;
            shareActive();
            // Each share choice closes the panel after starting the share.
            outDialogButtom(ll_share);
            break;
        case R.id.iv_share_weixin:
            shareType = 2;
            shareActive();
            outDialogButtom(ll_share);
            break;
        case R.id.iv_share_pyq:
            shareType = 3;
            shareActive();
            outDialogButtom(ll_share);
            break;
        case R.id.iv_share_weibo:
            shareType = 1;
            shareActive();
            outDialogButtom(ll_share);
            break;
        case R.id.tv_cancle:
            outDialogButtom(ll_share);
            break;
        case R.id.v_fgc:
            outDialogButtom(ll_share);
            break;
        default:
            break;
        }
    }

    protected void modifySign(boolean on)
    {
        // Posts the new sign setting to modifyMEvent; success reloads the detail, failure or
        // cancel flips the switch back.
        requestType = 1001;
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            MyTools.showToast(context, R.string.net_tip);
            // Without a network the switch is set back to the opposite of the requested state.
            switch_qd.setOn(!on, true);
            return;
        }
        // Turning signing on is allowed only while the current time is before the start time;
        // otherwise the switch is forced off under the switchUpdating guard so no request follows.
        if (on && !DateUtils.isBefore(DateUtils.formatNow(dateFormat), startTimeStr))
        {// 活动已被开始
            switchUpdating = true;
            MyTools.showToast(context, R.string.toast_active_start_tip);
            switch_qd.setOn(false, true);
            return;
        }
        String signValue = "";
        // Turning off sends an empty "sign"; turning on sends the fixed value below.
        if (on)
        {
            signValue = "221";
        }
        showProgressDialog(getString(R.string.dialog_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MyTools.getUid(baseShared));
        params.addBodyParameter("id", activeId);
        params.addBodyParameter("sign", signValue);
        httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyMEvent), params);
    }

    protected void addParticipant(String phone)
    {
        // phone is "" when the event needs no review, or the number typed into the dialog.
        requestType = 1002;
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            MyTools.showToast(context, R.string.net_tip);
            return;
        }
        showProgressDialog(getString(R.string.dialog_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", MyTools.getUid(baseShared));
        params.addBodyParameter("eid", activeId);
        params.addBodyParameter("phone", phone);
        httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.addEUser), params);
    }

    /**
     * Last phone number confirmed in the dialog.
     */
    String pendingValue;
    /**
     * The "mid" value, recorded only for type "1" events and reset to "" by clearAll.
     */
    private String activeMid;

    @Override
    protected void doSuccessResult(String result)
    {
        super.doSuccessResult(result);
        try
        {
            if (requestType == 1000)
            {
                LogUtil.log("getData", "true" + result);
                JSONObject jb = new JSONObject(result);
                // The "response" object is converted to a String map with fastjson;
                // fillActiveDetail then reads only from that map.
                activeData = JSON.parseObject(jb.getJSONObject("response").toString(),
                        new TypeReference<HashMap<String, String>>()
                        {
                        });
                fillActiveDetail();
            } else if (requestType == 1001)
            {
                // A successful sign change only reloads, so the switch then follows the server's
                // "issign".
                loadActiveDetail();
            } else if (requestType == 1002)
            {
                // The toast depends on auditStatus from the last rendered detail.
                if ("1".equals(auditStatus))
                {// 待确认
                    MyTools.showToast(context, R.string.tv_active_wait_for_review);
                } else
                {
                    MyTools.showToast(context, R.string.toast_active_have_join);
                }
                loadActiveDetail();
            } else if (requestType == 1003)
            {// 签到
                MyTools.showToast(context, R.string.toast_lushu_do_success_tip);
                loadActiveDetail();
            } else if (requestType == 1004)
            {// 退出
                MyTools.showToast(context, R.string.toast_active_have_quit);
                loadActiveDetail();
            }else if (requestType == 1010)
            {
                // Route replies are parsed in handleRouteResponse, which catches its own JSON
                // errors.
                handleRouteResponse(result);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private InputDialog inputDialog;
    EditText phoneEdit;

    private void showAddParticipantDialog()
    {
        // dismissDialog from BaseActivity is called before the new input dialog is built.
        dismissDialog();
        inputDialog = new InputDialog(context, getString(R.string.btn_text_hint),
                getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes),
                new InputDialog.InputDialogListener()
                {

                    @Override
                    public void onTitleViewClick(int v)
                    {
                        if (v == 2)
                        {// 确定
                            // Focus is dropped while the value is read and restored when it is
                            // empty, in which case the dialog stays open with a toast.
                            phoneEdit.setFocusable(false);
                            String value = phoneEdit.getText().toString();
                            if (value.length() <= 0)
                            {
                                phoneEdit.setFocusableInTouchMode(true);
                                MyTools.showToast(context, R.string.tv_active_input_phone);
                                return;
                            }
                            pendingValue = value;
                            // The dialog closes only after the join request has been started.
                            addParticipant(pendingValue);
                            inputDialog.dismiss();
                        }
                    }
                });
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
        inputDialog.getMessageView().setText(R.string.tv_active_add_tip);
        inputDialog.getMessageView().setTextColor(Color.parseColor("#ffb2b2b2"));
        phoneEdit = inputDialog.getEditText();
        // Phone keyboard, at most 11 characters, centred text.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setFilters(new InputFilter[]
        {
            new InputFilter.LengthFilter(11)
        });
        phoneEdit.setGravity(Gravity.CENTER);
        phoneEdit.setHint(getString(R.string.tv_active_input_phone));
        final ContactDao contactDao = new ContactDao(context);
        // The field is prefilled with the current user's phone from ContactDao when one is stored.
        String userName = contactDao.getCurrentUser().getPhone();
        if (!TextUtils.isEmpty(userName))
            phoneEdit.setText(userName);
    }

    /**
     * Unlike the other requests, this one skips the network check and sends Privibex_constant.uid
     * instead of MyTools.getUid.
     */
    private void loadRoute(){
        // The reply is handled by handleRouteResponse through the 1010 branch of doSuccessResult.
        requestType = 1010;
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Privibex_constant.uid);
        params.addBodyParameter("id", routeId);
        showProgressDialog(getString(R.string.dialog_loading));
        httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findRoute), params);
    }
    
    @Override
    protected void doFail()
    {
        // 修改签到设置未成功时恢复开关状态
        if (requestType == 1001)
        {
            // Inverts whatever the switch shows now, restoring the state before the user's toggle,
            // and only for 1001; other failures go straight to the base handling.
            if (switch_qd.isOn())
            {
                switch_qd.setOn(false, true);
            } else
            {
                switch_qd.setOn(true, true);
            }
        }
        super.doFail();
    }

    protected void onRequestCancel()
    {
        // Same inversion as doFail for a cancelled 1001 request; other request types are ignored
        // here.
        if (requestType == 1001)
        {
            if (switch_qd.isOn())
            {
                switch_qd.setOn(false, true);
            } else
            {
                switch_qd.setOn(true, true);
            }
        }
    }

    public void intoDialogButtom(View layout)
    {
        // The v_fgc overlay is shown first so a tap outside the panel reaches its click handler
        // and closes the panel.
        v_fgc.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        layout.setAnimation(animation);
        layout.setVisibility(View.VISIBLE);
    }

    public void outDialogButtom(View layout)
    {
        // Hides the overlay and slides the panel out; used by cancel, by the overlay and after
        // each share choice.
        v_fgc.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        layout.setAnimation(animation);
        layout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 102)
        {// 点击了活动通知返回
            // The badge text holds a number only after leavecount was non-zero, so a hidden badge
            // counts as zero.
            int currentCount = tv_tlcount.getVisibility() == View.VISIBLE ? Integer.parseInt(tv_tlcount.getText().toString().trim()) : 0;
            // Adds the returned "count" to the badge: a badge showing "3" plus a count of 2
            // becomes "5". The badge's visibility is not changed.
            int newCount = currentCount + data.getIntExtra("count", 0);
            tv_tlcount.setText(newCount+"");
        }else if(requestCode == 102 && resultCode == 101)
        { 
            LogUtil.log("haveon", "test");
            // After a successful edit, waits 500 ms, resets the cached fields, reruns initViews
            // and reloads the detail.
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    clearAll();
                    initViews();
                    loadActiveDetail();
                }
            }, 500);
        }
    }

    private void clearAll()
    {
        // Only these fields are reset; most others are replaced when the next detail reply is
        // rendered.
        activeData.clear();
        activeName = "";
        activeMid = "";
        shareCode = "";
        sharePath = "";
    }

    @Override
    protected void onResume()
    {
        // A pending toast is cancelled before the base resume handling runs.
        MyTools.cancelToast();
        super.onResume();
    }

}
