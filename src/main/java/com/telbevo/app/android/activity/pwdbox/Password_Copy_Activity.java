/*
 * Copies one stored password into another library that the user picks. initData loads the password
 * from the "pwd_id" extra, plus every library except the one it is in. initViews adds one row per
 * library to both the layout and the radio group, numbering rows in list order. A row click or a
 * radio check calls copyPasswordTo with that number. It re-encrypts the stored password with its
 * own salt, posts it to the insert endpoint, then decrypts the returned copy, saves it and posts
 * Event_add.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.bean.PasswordUrlBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.PasswordUrlDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.Event_add;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.weight.LibraryItem;
import com.telbevo.app.android.weight.LineLinearLayout;
import com.telbevo.app.android.weight.MyRadioGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Password_Copy_Activity extends BaseActivity implements LibraryItem.LibraryItemListener, MyRadioGroup.CheckListener
{


	private TelbevoPasswordBiz passwordBiz;

	private TelbevoDao userDao;

	private LibraryDao libraryDao;

	/**
	 * Libraries other than the password's own, in the order the rows were built; a row's position
	 * is its index here.
	 */
	private List<LibraryBeanItem> libraries;

	private List<Integer> checkedIds;

	/**
	 * The stored password being copied; its password field is read as plain text and encrypted
	 * again before sending.
	 */
	private ListPsdBean passwordInfo;

	private MyRadioGroup libraryGroup;

	private LineLinearLayout layout;

	private PasswordUrlDao urlDao;

	/**
	 * Next row position; it starts at 0 and grows by one per row added.
	 */
	private int index = 0;

	private String commitText;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_password_copy;
	}

	@Override
	protected void initData()
	{
		userDao = new TelbevoDao();
		libraryDao = new LibraryDao();
		passwordBiz = new TelbevoPasswordBiz();
		String pwd_id = getIntent().getStringExtra("pwd_id");
		urlDao = new PasswordUrlDao();
		passwordInfo = passwordBiz.findPassword(pwd_id);
		libraries = new ArrayList<LibraryBeanItem>();
		checkedIds = new ArrayList<Integer>();
		libraries = libraryDao.getOtherLibraries(passwordInfo.getVault_id());
	}

	@Override
	protected void initViews()
	{
		setLeftTitle(R.mipmap.back, 0);
		setCenterTitle(R.string.password_copyto);
		commitText = getString(R.string.password_copyto_commit);
		setLeftTitleRes(0, 0);

		layout = (LineLinearLayout) findViewById(R.id.password_copy_layout);

		libraryGroup = (MyRadioGroup) findViewById(R.id.password_copy_group);

		libraryGroup.setOnCheckedChangeListener(this);

		int j = libraries.size();
		for (int i = 0; i < j; i++)
		{
			LibraryBeanItem beanItem = libraries.get(i);
			addLibraryItem(beanItem);
		}

	}

	private void addLibraryItem(LibraryBeanItem bean)
	{
		int imgId = R.mipmap.library_person;
		int type = 0;
		// "1" gets the person icon, "2" the share icon; any other value keeps the person icon set
		// above.
		switch (bean.getIs_public())
		{
		case "1":
			imgId = R.mipmap.library_person;
			break;
		case "2":
			imgId = R.mipmap.library_share;
			break;
			default:
				break;
		}
		LibraryItem item = new LibraryItem(this, type);
		item.setItemListener(this);
		item.setNameAndIcon(bean.getVault_name(), imgId);
		// The row gets the current index before it is incremented, so the third library gets
		// position 2 and copyPasswordTo later reads libraries.get(2).
		item.setPosition(index);
		item.rebuildViews();
		layout.addItem(item);
		index++;
		// Each row joins both the visible layout and the radio group, which then reports checks
		// through onCheckedChanged.
		libraryGroup.addRadioItem(libraryGroup, item);
	}

	@Override
	protected void onViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(int position, boolean isChecked, LibraryItem.LibraryClickItemtype itemtype)
	{
		switch (itemtype)
		{
		case CLICK:
			// The radio is only checked when the position is within the layout's rows; the copy
			// runs either way.
			if (position <= layout.getChildCount() - 1)
			{
				libraryGroup.setCheckWithoutNotif(position);
			}
			copyPasswordTo(position);
			break;
			default:
				break;
		}
	}

	private void copyPasswordTo(int position)
	{
		showLoading();
		LibraryBeanItem beanItem = libraries.get(position);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userDao.getUserIdByUsername(AppPreferences.getInstance().getData5()));
		params.put("vault_id", beanItem.getVault_id());
		params.put("pwd_name", passwordInfo.getPwd_name());
		// A null account is sent as an empty string.
		params.put("pwd_account", DeviceUtil.nullToEmpty(passwordInfo.getPwd_account()));
		// The password is encrypted with its own stored salt, and that salt is sent too, so the
		// new copy uses the same salt.
		params.put("pwd_password", CryptoUtils.encryptWithSalt(passwordInfo.getPwd_salt(), passwordInfo.getPwd_password()));
		params.put("logo_id", passwordInfo.getLogo_id());
		params.put("pwd_notes", passwordInfo.getPwd_notes());
		params.put("pwd_salt", passwordInfo.getPwd_salt());
		List<PasswordUrlBean> urls = urlDao.queryUrls(passwordInfo.getPwd_id());
		List<String> url = new ArrayList<String>();
		if (urls != null)
		{
			for (PasswordUrlBean bean : urls)
			{
				url.add(bean.getUrl());
			}
		}
		// With no stored URLs the list is sent as "[]"; otherwise it is serialized by JsonParser.
		params.put("add_url_list", url.isEmpty() ? "[]" : JsonParser.toJson(url));

		PasswordPostRequest requestForPassword = new PasswordPostRequest("https://vault.yangcong.com/mobile/v1/password/insert", new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response, String mydecodekey)
			{
				PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
				if (resultBean.getErr() == 200)
				{
					try
					{
						String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
						ListPsdBean person = JsonParser.fromJson(result, ListPsdBean.class);
						// The returned copy's password is decrypted with the salt carried in the
						// response itself.
						person.setPwd_password(CryptoUtils.decryptWithSalt(person.getPwd_salt(), person.getPwd_password()));
						person.setSortLetters(DeviceUtil.getSortLetter(person.getPwd_name()));
						passwordBiz.savePassword(person);
						hideLoading();
						EventBus.getDefault().post(new Event_add().setPassword(person));
						finish();
					} catch (Exception e)
					{
						showToastRes(R.string.decrypt_error);
					}
				} else
				{
					showToast(ErrorMessages.errorMessages.get("" + resultBean.getErr()));
				}
				// Runs after both branches, so the loading indicator is hidden on every response
				// path.
				hideLoading();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ErrorToaster.showError(error);
				hideLoading();
			}
		}, params);
		RequestManager.getInstance(this).getRequestQueue().add(requestForPassword);

	}
	@Override
	public void onCheckedChanged(MyRadioGroup group, int checkedId)
	{
		Logger.error("" + checkedId);
		// The checked id is used as a row position, that is, an index into libraries.
		copyPasswordTo(checkedId);
	}
}
