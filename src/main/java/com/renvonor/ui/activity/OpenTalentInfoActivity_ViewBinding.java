/*
 * Binds the activity's eight annotated view fields and routes clicks on the policy button and the
 * avatar picker to its onClick. It uses ButterKnife's debouncing listener so rapid repeated taps
 * are ignored. The two click views are kept in fields only so unbind can detach their listeners.
 * Unbind clears every field and the target, and a second call throws.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.PrefixedEditText;

public class OpenTalentInfoActivity_ViewBinding<T extends OpenTalentInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener, because the activity has no field for this view.
   */
  private View bPolicyView;

  private View talentInfoSelectAvatarView;

  public OpenTalentInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.phoneNoEt = Utils.findRequiredViewAsType(source, R.id.talent_info_phone_no_et, "field 'phoneNoEt'", PrefixedEditText.class);
    target.userNameEt = Utils.findRequiredViewAsType(source, R.id.talent_info_name_et, "field 'userNameEt'", EditText.class);
    target.roomImgIv = Utils.findRequiredViewAsType(source, R.id.talent_info_user_image, "field 'roomImgIv'", ImageView.class);
    target.cnicNoEt = Utils.findRequiredViewAsType(source, R.id.talent_info_cnic_no_et, "field 'cnicNoEt'", EditText.class);
    target.checkTerms = Utils.findRequiredViewAsType(source, R.id.checkTerms, "field 'checkTerms'", CheckBox.class);
    target.verifyRV = Utils.findRequiredViewAsType(source, R.id.talent_info_verify_btn, "field 'verifyRV'", Button.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.etPrefix = Utils.findRequiredViewAsType(source, R.id.etPrefix, "field 'etPrefix'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bPolicy, "method 'onClick'");
    bPolicyView = view;
    // The final target is captured so the listener can forward the clicked view to the activity's
    // onClick, which tells the two ids apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.talent_info_select_avatar, "method 'onClick'");
    talentInfoSelectAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneNoEt = null;
    target.userNameEt = null;
    target.roomImgIv = null;
    target.cnicNoEt = null;
    target.checkTerms = null;
    target.verifyRV = null;
    target.mainLayout = null;
    target.etPrefix = null;

    // Detaching the listeners drops their reference to the activity, so the views no longer hold
    // it after unbind.
    bPolicyView.setOnClickListener(null);
    bPolicyView = null;
    talentInfoSelectAvatarView.setOnClickListener(null);
    talentInfoSelectAvatarView = null;

    this.target = null;
  }
}
