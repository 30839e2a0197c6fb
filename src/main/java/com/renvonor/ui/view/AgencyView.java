/*
 * Shows one agency's details in a tab and lets the signed-in user join or quit it. The constructor
 * inflates the layout into this frame, binds the annotated fields and calls initView. initView
 * fills the static text from the AgencyInfo, then starts two queries that run on an IO thread and
 * deliver their results on the main thread. One query sets isMember and the button label. The
 * other shows the director and hides the button when the director is the signed-in user. apply
 * reads isMember to choose between a quit dialog and a join request, and a successful quit runs
 * initView again.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.model.entity.AgencyMemberInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgencyView extends FrameLayout {
    /**
     * Formats the creation time as a date only, with no time of day, using the device's default
     * time zone; initView is its only user.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set once by the constructor; its id keys every membership query and every join and quit
     * request.
     */
    private AgencyInfo agencyInfo;
    /**
     * Used for toasts, dialogs and starting activities. Every callback casts it to Activity to
     * check isFinishing, so the view must be created with an Activity or those casts throw
     * ClassCastException.
     */
    private Context context;
    /**
     * True only after the signed-in user's membership query returns at least one record. It is
     * false before that query answers, after a failed query and when nobody is signed in, and
     * apply reads it to choose quit or join.
     */
    private boolean isMember = false;
    /**
     * Login info read from shared storage by initView and again by apply; null means nobody is
     * signed in. The director callback compares the director's id against it.
     */
    private UserInfo userInfo;

    @BindView(R.id.agency_opr_btn)
    Button oprBtn;
    @BindView(R.id.agency_poster)
    ImageView poster;
    @BindView(R.id.agency_talent_num)
    TextView talentNum;
    @BindView(R.id.agency_member_num)
    TextView memberNum;
    @BindView(R.id.agency_create_time)
    TextView createTime;
    @BindView(R.id.agency_notice)
    TextView notice;
    @BindView(R.id.agency_director)
    TextView director;
    @BindView(R.id.agency_director_image)
    ImageView directorImage;

    /**
     * Inflating with this frame as the parent attaches the layout directly to the view. Binding
     * must come before initView, because initView writes into the bound fields.
     */
    public AgencyView(Context context ,AgencyInfo agencyInfo){
        super(context);
        this.agencyInfo = agencyInfo;
        this.context = context;

        View view = View.inflate(context, R.layout.ty_agency_info_tab , this);
        ButterKnife.bind(view);

        initView();
    }

    /**
     * Fills the fields that need no network at once, then starts two independent requests. Their
     * callbacks may arrive in either order, and both can change the operation button.
     */
    private void initView(){
        // Prefixing an empty string turns the count into text rather than handing a number to
        // setText.
        talentNum.setText(""+agencyInfo.getHosts());
        memberNum.setText(""+agencyInfo.getUsers());
        notice.setText(agencyInfo.getNotice());
        // The Date constructor reads getCreatetime as milliseconds since the epoch.
        createTime.setText(dateFormat.format(new Date(agencyInfo.getCreatetime()) ));
        ImageUtil.loadImageByUrl(poster, ImageUtil.agency(context, agencyInfo.getImg(), "A"));

        // Re-read on every call, so a login or logout since the previous call changes which branch
        // runs.
        userInfo = SPUtil.getUserLoginInfo(context);
        // With no signed-in user there is no membership to ask about. The button offers JOIN, and
        // a tap on it opens the login screen.
        if(userInfo == null){
            oprBtn.setText("JOIN");
            isMember = false;
        }else{
            // Filters by the signed-in user's id and this agency's id. Any non-empty record list
            // counts as membership.
            HttpApi.getInstance().getService().queryAgencyMember(2,0,1,userInfo.getId(), 1,null,agencyInfo.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<List<AgencyMemberInfo>>>() {
                        @Override
                        public void call(QueryResp<List<AgencyMemberInfo>> respObj) {
                            // Drops the reply if the host activity is closing, so no widget of a
                            // finished screen is touched.
                            if(context == null || ((Activity)context).isFinishing() )
                                return;
                                if(respObj.isSucc() && respObj.getRecord() != null
                                        && !respObj.getRecord().isEmpty()){
                                    isMember = true;
                                    oprBtn.setText("QUIT");
                                }else{
                                    oprBtn.setText("JOIN");
                                    isMember = false;
                                }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if(context == null || ((Activity)context).isFinishing() )
                                return;
                                // A failed request falls back to the non-member state, so a tap
                                // sends a join request rather than offering to quit.
                                oprBtn.setText("JOIN");
                                isMember = false;
                                Logger.e("" ,throwable);
                        }
                    });
        }

        // Runs whether or not anyone is signed in. It passes no user id and 1 as the sixth
        // argument, and the first returned record's user is shown as the director.
        HttpApi.getInstance().getService().queryAgencyMember(2,0,1,null, 1,1,agencyInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AgencyMemberInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AgencyMemberInfo>> respObj) {
                        if(context == null || ((Activity)context).isFinishing() )
                            return;
                        if(respObj.isSucc() && respObj.getRecord() != null
                                && !respObj.getRecord().isEmpty()){
                            // This local shadows the userInfo field, which is why the comparison
                            // below reaches the field through AgencyView.this.
                            UserInfo userInfo = respObj.getRecord().get(0).getUser();
                            director.setText(userInfo.getNickname());
                            ImageUtil.loadImageByUrl(directorImage, ImageUtil.head(context, userInfo.getHeadimg(),userInfo.getId(), "A"));

                            // When the signed-in user is the director, the button is hidden and
                            // apply cannot be reached. Nothing in this class makes the button
                            // visible again, including later calls to initView.
                            if(AgencyView.this.userInfo != null
                                    && userInfo.getId().equals(AgencyView.this.userInfo.getId())){
                                oprBtn.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(context == null || ((Activity)context).isFinishing() )
                            return;
                        Logger.e("" ,throwable);
                        // Unlike the membership query, a failure here tells the user with a toast;
                        // the director fields keep what the layout set.
                        ToastHelper.showToast(context, "Network error!");
                    }
                });
    }

    /**
     * Re-reads the login info first, then routes the tap. With no user it opens LoginActivity; for
     * a member it asks for confirmation before quitting; for anyone else it sends a join request
     * straight away.
     */
    @OnClick(R.id.agency_opr_btn)
    public void apply(View view){
        userInfo = SPUtil.getUserLoginInfo(context);
        if(userInfo == null){
            context.startActivity(new Intent(context, LoginActivity.class));
        }else{
            if(isMember){
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage("Are you sure you want to quit this agency?")
                        .setNegativeButton(context.getString(R.string.common_cancel), null)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The click event is logged only after the user confirms, not when
                                // the dialog opens.
                                GAUtil.sendEvents(((Activity)AgencyView.this.context).getApplication(), Category.Agency_Quit, Action.CLICK);
                                HttpApi.getInstance().getService().quitAgency(agencyInfo.getId())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<BaseResp>() {
                                            @Override
                                            public void call(BaseResp respObj) {
                                                // The same finishing check as in initView, needed
                                                // because the reply can arrive after the screen has
                                                // closed.
                                                if(context == null || ((Activity)context).isFinishing() )
                                                    return;
                                                if(respObj.isSucc()){
                                                    GAUtil.sendEvents(((Activity)AgencyView.this.context).getApplication(), Category.Agency_Quit, Action.SUCCESS);
                                                    // userInfo here is the field read at the start of
                                                    // apply. A status of 1 gets the pending-approval
                                                    // message, and any other status gets the plain
                                                    // success toast.
                                                    if(userInfo.getStatus().equals(1)){
                                                        ToastHelper.showToast(context, "Your request has been submitted successfully. Please wait for agency director to approve.");
                                                    }else{
                                                        ToastHelper.showToast(context, "Operation success!");
                                                    }
                                                    // Reloads counts, membership and director, so the
                                                    // button label switches to JOIN once the membership
                                                    // query sees no record.
                                                    initView();
                                                }else{
                                                    GAUtil.sendEvents(((Activity)AgencyView.this.context).getApplication(), Category.Agency_Quit, Action.FAILED);
                                                    // The server's message is shown as is for a rejected
                                                    // quit.
                                                    ToastHelper.showToast(context, respObj.getReturnMsg());
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                if(context == null || ((Activity)context).isFinishing() )
                                                    return;
                                                Logger.e("" ,throwable);
                                                ToastHelper.showToast(context, "Network error!");
                                            }
                                        });
                            }
                        });
                builder.create().show();
            }else{
                // A join is sent without a confirmation dialog and logs its own click event.
                GAUtil.sendEvents(((Activity)context).getApplication(), Category.Join_Agency, Action.CLICK);
                HttpApi.getInstance().getService().joinAgency(agencyInfo.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SimpResp<String>>() {
                            @Override
                            public void call(SimpResp<String> respObj) {
                                if(context == null || ((Activity)context).isFinishing() )
                                    return;
                                // Success only means the request is pending, so isMember and the
                                // button label are left unchanged.
                                if(respObj.isSucc()){
                                    GAUtil.sendEvents(((Activity)AgencyView.this.context).getApplication(), Category.Join_Agency, Action.SUCCESS);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("You have already submitted your request, please wait for Admin approval!")
                                            .setPositiveButton(context.getString(R.string.common_close), null);
                                    builder.create().show();
                                }else{
                                    ToastHelper.showToast(context, respObj.getReturnMsg());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if(context == null || ((Activity)context).isFinishing() )
                                    return;
                                Logger.e("" ,throwable);
                                ToastHelper.showToast(context, "Network error!");
                            }
                        });
            }
        }
    }
}
