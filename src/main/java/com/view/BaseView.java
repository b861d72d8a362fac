/*
 * Base for views built from a context: a subclass sets view to its inflated root, and findViewById
 * then searches only inside that root.
 */
package com.view;

import android.content.Context;
import android.view.View;

public abstract class BaseView {
	public Context context;
	public View view;

	public abstract int getLayoutId();
	public abstract void initListener();
	public abstract void initData();

	public BaseView(Context context) {
		this.context = context;
	}
	public View initView() {
		return view;
	};

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public abstract void close();

}
