/*
 * Shows a user's profile: avatar, name, sex and teacher icons, organisation titles, a chat or edit
 * button and contact rows, and lets the viewer copy the user's numbers into the device contacts.
 * onCreate takes a serialized user from the intent. With the "forSchoolCard" flag set and a user
 * present, it binds that user directly or shows the no-permission view; otherwise it fetches fresh
 * data by user_id and binds the response. bindUserInfo fills the views and rebuilds
 * phoneNumberMap, which the save-contact listener later passes to ContactSaveUtils, so saving
 * relies on an earlier bind.
 */
package com.prirarix.whistle.module.contact.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mikepenz.iconics.IconicsDrawable
import com.prirarix.baselib.listener.ContinuousClickListener
import com.prirarix.baselib.permission.PermissionActivity
import com.prirarix.baselib.widget.WhistleIconFont
import com.prirarix.baselib.widget.WhistleLoadingView
import com.prirarix.whistle.R
import com.prirarix.whistle.common.app.SwipeBackActivity
import com.prirarix.whistle.common.entity.UserBean
import com.prirarix.whistle.common.entity.UserLoginResult
import com.prirarix.whistle.common.http.ApiClient
import com.prirarix.whistle.common.http.DataObject
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.whistle.common.http.ResponseCallback
import com.prirarix.whistle.common.listener.LoginClickListener
import com.prirarix.baselib.util.CollectionUtils
import com.prirarix.whistle.common.utils.ContactSaveUtils
import com.prirarix.whistle.common.utils.DensityUtils
import com.prirarix.whistle.common.utils.FileUploader
import com.prirarix.whistle.common.utils.PhoneUtils
import com.prirarix.whistle.common.utils.StatisticsUtils
import com.prirarix.whistle.common.utils.WhistleUtils
import com.prirarix.whistle.common.widget.CustomHeadView
import com.prirarix.baselib.widget.BottomListPopup
import com.prirarix.baselib.swipeback.SwipeBackCallback
import com.prirarix.baselib.swipeback.SwipeBackPresenter
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity
import com.prirarix.whistle.module.preview.view.HeadPreviewActivity

import java.util.ArrayList
import java.util.LinkedHashMap

class UserDetailInfoActivity : SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>>() {
    /**
     * Maps a localized label to a number. Being a LinkedHashMap, it hands entries to
     * ContactSaveUtils in the order bindUserInfo inserts them: landline, landline short number,
     * then each cell phone followed by its short number.
     */
    private val phoneNumberMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * Starts as the intent's user and is replaced by the server's my_info after a successful load;
     * the save-new-contact action reads its name.
     */
    var userBean: UserBean? = null
    private lateinit var rootView: View
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setIphoneTitle(R.string.core_personal_profile)

        context = this@UserDetailInfoActivity

        rootView = LayoutInflater.from(this@UserDetailInfoActivity)
            .inflate(R.layout.layout_user_detail_activity, null, false)
        setContentView(rootView)

        // The nullable cast means a missing "user" extra leaves userBean null, and loadUserInfo
        // then shows loading state 2.
        userBean = intent.getSerializableExtra("user") as UserBean?

        val isForSchoolCard = intent.getBooleanExtra("forSchoolCard", false)
        // This path makes no network call and registers no retry listener, so the passed bean must
        // already hold the details to display.
        if (isForSchoolCard && userBean != null) {
            if (userBean?.isWithoutDetailAuth == true) {
                showNoAuthView()
            } else {
                bindUserInfo(userBean!!, rootView)
            }
        } else {
            loadUserInfo()

            // Retry simply reruns the same request; plain clicks on the loading view do nothing.
            setLoadingViewListener(object : WhistleLoadingView.ActionListener {
                override fun onRetry() {
                    loadUserInfo()
                }

                override fun onClick(view: View?) {
                }
            })
        }
    }

    private fun loadUserInfo() {
        // A request needs a non-empty user_id; without one the screen goes straight to state 2,
        // the same state used for a failed or empty response.
        if (userBean == null || TextUtils.isEmpty(userBean!!.user_id)) {
            setLoadingViewState(2)
            return
        }

        // INVISIBLE keeps the layout's space while loading; bindUserInfo sets it back to VISIBLE.
        rootView.visibility = View.INVISIBLE
        setLoadingViewState(1)

        ApiClient.getInstance().getUserInfo(userBean!!.user_id, object : ResponseCallback<Any>() {
            override fun onResponse(httpResponse: HttpResponse2<Any>) {
                // The payload is cast to DataObject and its inner data to UserLoginResult; only an
                // ok status with a non-null my_info reaches binding.
                val data = httpResponse.data as DataObject<*>
                if (data.isOk) {
                    val userResult = data.getData() as UserLoginResult
                    if (null != userResult.my_info) {
                        bindUserInfo(userResult.my_info, rootView)
                        // Stored after binding so that later actions, such as saving the contact,
                        // use the server's copy rather than the intent's.
                        userBean = userResult.my_info
                        dismissLoadingView()
                    } else {
                        setLoadingViewState(2)
                    }
                } else if (92001 == data.getStatus()) {
                    // 无权限查看详细资料
                    showNoAuthView()
                } else {
                    setLoadingViewState(2)
                }
            }
        })
    }

    /**
     * Shown both for a school-card user flagged isWithoutDetailAuth and for status 92001. The text
     * that ends up displayed is the title and description joined by a line break, then the loading
     * view switches to state 0.
     */
    private fun showNoAuthView() {
        actLoadingView.setEmptyIcon(R.drawable.icon_user_without_auth_default)
        actLoadingView.setEmptyText(resources.getString(R.string.core_out_auth_title))
        actLoadingView.setEmptyText(resources.getString(R.string.core_out_auth_title) + "\n" + resources.getString(R.string.core_out_auth_des))
        setLoadingViewState(0)
    }

    override fun createLeftView(): View {
        return generateDefaultLeftView()
    }

    /**
     * The rootView parameter shadows the field: the field is made visible while views are looked
     * up in the parameter. Both callers pass the same view. A null sex counts as "boy", so only a
     * non-null value other than "boy" (for example "girl" or "") gets the girl icon.
     */
    private fun bindUserInfo(userBean: UserBean, rootView: View) {
        this.rootView.visibility = View.VISIBLE
        var name = userBean.name
        val sex: String? = if (userBean.sex == null) "boy" else userBean.sex
        val sexIconIv = rootView.findViewById<ImageView>(R.id.card_personal_sex)!!

        val headView = rootView.findViewById<CustomHeadView>(R.id.card_personal_head)!!
        val nameTv = rootView.findViewById<TextView>(R.id.card_personal_name)!!
        val orgTitleContainerLy = rootView.findViewById<LinearLayout>(R.id.title_org_container)!!
        val infoPanelLl = rootView.findViewById<LinearLayout>(R.id.card_personal_info_panel)!!
        val chatBtnTv = rootView.findViewById<TextView>(R.id.card_personal_edit)!!
        val saveContactBtn = rootView.findViewById<View>(R.id.btn_save_contact)!!

        // The save button appears only for another user who has at least one phone and whose info is not hidden.
        saveContactBtn.visibility = if (!CollectionUtils.isEmpty(userBean.phoneList) && !userBean.isSelf
            && intent.getIntExtra("hide_user_info", 0) != 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The listener is attached even when the button is GONE; it is only reachable while
        // visible.
        saveContactBtn.setOnClickListener(saveContactClickListener)

        nameTv.isSelected = true
        headView.setUser(userBean)

        // 显示用户组织信息
        orgTitleContainerLy.removeAllViews()
        // The container is cleared first so that rebinding after a retry does not duplicate rows;
        // one inflated item is added per title.
        val userTitles = FileUploader.getUserOrgTitles(userBean, true)
        if (!CollectionUtils.isEmpty(userTitles)) {
            for (title in userTitles) {
                val view = LayoutInflater.from(this@UserDetailInfoActivity).inflate(
                    R.layout.item_user_detail_org_title_layout, null)
                val orgTitleTv = view.findViewById<TextView>(R.id.card_personal_org_title)!!
                orgTitleTv.text = title
                orgTitleContainerLy.addView(view)
            }
        }

        // 设置头像点击事件
        headView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, HeadPreviewActivity::class.java)
                intent.putExtra("user_info", userBean)
                context.startActivity(intent)

                // The statistics event is logged only when the avatar belongs to someone other
                // than the current user.
                if (!userBean.isSelf) {
                    StatisticsUtils.onEvent(context, "069", StatisticsUtils.newParams())
                }
            }
        })

        // 赋予头像基本信息
        nameTv.text = name
        if ("boy" == sex) {
            sexIconIv.setImageResource(R.drawable.icon_sex_boy)
        } else {
            sexIconIv.setImageResource(R.drawable.icon_sex_girl)
        }
        // Teachers get an 18dp white icon 4dp after the name. setBounds is required because
        // setCompoundDrawables uses the drawable's bounds as given. The else branch clears both
        // the icon and the padding.
        if (userBean.isTeacher) {
            val teacherDrawablePadding = DensityUtils.dp2px(context, 4f)
            nameTv.setCompoundDrawablePadding(teacherDrawablePadding)
            val drawable = IconicsDrawable(
                context,
                WhistleUtils.getTeacherIcon(context)
            ).sizeDp(18).colorRes(R.color.WhiteColor)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            nameTv.setCompoundDrawables(null, null, drawable, null)
        } else {
            nameTv.compoundDrawablePadding = 0
            nameTv.setCompoundDrawables(null, null, null, null)
        }

        // 赋予显示的个人资料
        if (userBean.isSelf) {
            chatBtnTv.text = getString(R.string.chat_edit_profile)
            chatBtnTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    context.startActivity(Intent(context, UserInfoEditActivity::class.java))
                }
            })
        } else {
            if (!WhistleUtils.isChatOpen()) {
                chatBtnTv.visibility = View.GONE
            } else if (intent.getIntExtra("hide_user_info", 0) == 1) {
                chatBtnTv.visibility = View.GONE
            } else {
                chatBtnTv.text = getString(R.string.core_person_detail_chat)
                chatBtnTv.setOnClickListener(object : LoginClickListener() {
                    override fun onLoginReady() {
                        // When opened from a chat with this user, finishing returns to that chat
                        // instead of starting a second one; an empty jid makes the tap do nothing.
                        if (intent.getBooleanExtra("KEY_from_chat_user", false)) {
                            finish()
                        } else {
                            if (!TextUtils.isEmpty(userBean.jid)) {
                                WhistleUtils.startChat(
                                    context, userBean.jid, userBean.name,
                                    userBean.sex)
                            }
                        }
                    }
                })
            }
        }

        // 填充下级VIEW
        if (!userBean.isSelf
            && intent.getIntExtra("hide_user_info", 0) == 1
        ) {
            // For another user with hide_user_info set to 1, the contact panel and phoneNumberMap
            // are left untouched, matching the hidden save button.
            return
        }

        // Contact rows for the viewer's own profile are created with showCall false.
        val showCall = !userBean.isSelf

        // 邮箱地址
        val email = userBean.email

        infoPanelLl.removeAllViews()

        // The panel is hidden only when there are no phones and no email. Rows are added in the
        // order landline, phones one to three, then email, each only if its display text is
        // non-empty. Each phone row takes its icon from the matching raw number.
        if (CollectionUtils.isEmpty(userBean.phoneList) && TextUtils.isEmpty(email)) {
            infoPanelLl.visibility = View.GONE
        } else {
            infoPanelLl.visibility = View.VISIBLE

            if (!TextUtils.isEmpty(userBean.landlineText)) {
                val dw = IconicsDrawable(
                    context, WhistleIconFont.Icon.ico_person_landline)
                    .color(context.resources.getColorStateList(R.color.app_theme_color))
                val landlineView = WhistleUtils.createContactItemView(context, dw, userBean.landlineText, "landline", showCall)
                infoPanelLl.addView(landlineView)
            }

            if (!TextUtils.isEmpty(userBean.phoneText1)) {
                val pg2 = PhoneUtils.getPhoneIcon(context, userBean.celphone)
                infoPanelLl.addView(WhistleUtils.createContactItemView(context, pg2, userBean.phoneText1, "celphone", showCall))
            }

            if (!TextUtils.isEmpty(userBean.phoneText2)) {
                val pg3 = PhoneUtils.getPhoneIcon(context, userBean.celphone_two)
                infoPanelLl.addView(WhistleUtils.createContactItemView(context, pg3, userBean.phoneText2, "celphone", showCall))
            }
            if (!TextUtils.isEmpty(userBean.phoneText3)) {
                val pg4 = PhoneUtils.getPhoneIcon(context, userBean.celphone_three)
                infoPanelLl.addView(WhistleUtils.createContactItemView(context, pg4, userBean.phoneText3, "celphone", showCall))
            }

            if (!TextUtils.isEmpty(email)) {
                val dw = IconicsDrawable(
                    context,
                    WhistleIconFont.Icon.ico_person_email).color(
                    context.resources.getColorStateList(R.color.app_theme_color))
                infoPanelLl.addView(WhistleUtils.createContactItemView(context, dw, email, "email", showCall))
            }
        }

        // Built from the raw number fields rather than the display texts, and only when phoneList
        // is non-empty. For example, celphone "A" and phone_cornet "B" produce two entries, cell
        // phone 1 then its short number, in that order.
        if (!CollectionUtils.isEmpty(userBean.phoneList)) {
            phoneNumberMap.clear()
            if (!TextUtils.isEmpty(userBean.landline)) {
                phoneNumberMap[getString(R.string.user_info_landline)] = userBean.landline
            }
            if (!TextUtils.isEmpty(userBean.landline_cornet)) {
                phoneNumberMap[getString(R.string.core_user_info_landline_telephone_short_number)] = userBean.landline_cornet
            }
            if (!TextUtils.isEmpty(userBean.celphone)) {
                phoneNumberMap[getString(R.string.friend_info_cellphone_1)] = userBean.celphone
            }
            if (!TextUtils.isEmpty(userBean.phone_cornet)) {
                phoneNumberMap[getString(R.string.cell_phone_1_short)] = userBean.phone_cornet
            }
            if (!TextUtils.isEmpty(userBean.celphone_two)) {
                phoneNumberMap[getString(R.string.friend_info_cellphone_2)] = userBean.celphone_two
            }
            if (!TextUtils.isEmpty(userBean.phone_cornet_two)) {
                phoneNumberMap[getString(R.string.cell_phone_2_short)] = userBean.phone_cornet_two
            }
            if (!TextUtils.isEmpty(userBean.celphone_three)) {
                phoneNumberMap[getString(R.string.friend_info_cellphone_3)] = userBean.celphone_three
            }
            if (!TextUtils.isEmpty(userBean.phone_cornet_three)) {
                phoneNumberMap[getString(R.string.cell_phone_3_short)] = userBean.phone_cornet_three
            }
        }
    }

    /**
     * Storage and contacts permissions are requested on every tap. Once they are granted, a bottom
     * popup is constructed with two labels and two listeners whose indexes match: new contact
     * first, existing contact second.
     */
    private val saveContactClickListener: ContinuousClickListener = object : ContinuousClickListener(333) {
        override fun onContinuousClick(view: View) {
            requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS), object : PermissionActivity.PermissionCallback() {
                override fun onGranted() {
                    val contentList: MutableList<String> = ArrayList()
                    contentList.add(getString(R.string.chat_save_new_contact))
                    contentList.add(getString(R.string.chat_save_exist_contact))
                    val viewOCs: MutableList<View.OnClickListener> = ArrayList()
                    viewOCs.add(object : ContinuousClickListener(333) {
                        override fun onContinuousClick(view: View) {
                            // A new contact takes the user's name and every collected number;
                            // adding to an existing contact passes only the numbers.
                            ContactSaveUtils.saveNewContact(this@UserDetailInfoActivity, userBean!!.name!!, phoneNumberMap)
                        }
                    })
                    viewOCs.add(object : ContinuousClickListener(333) {
                        override fun onContinuousClick(view: View) {
                            ContactSaveUtils.saveToExistingContact(
                                this@UserDetailInfoActivity, phoneNumberMap)
                        }
                    })
                    BottomListPopup(this@UserDetailInfoActivity, contentList, viewOCs)
                }
            })
        }
    }

    // 保存到系统联系人成功后提示
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the contact-save request with RESULT_OK shows the success toast; super still
        // receives every result.
        if (requestCode == ContactSaveUtils.saveContactRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showToast(R.string.successfully_save)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
