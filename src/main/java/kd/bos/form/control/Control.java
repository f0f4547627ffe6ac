/*
 * Holds a control's key and its view. When the view is set, it caches the view's IClientViewProxy
 * service so subclasses can call the client. The model is always reached through the view, so
 * getModel needs setView first.
 */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

/**
 * A control of a form, bound to its view and the view's client channel.
 */
public class Control {

	protected String key;
	protected IFormView view;
	protected IClientViewProxy clientViewProxy;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
		// Passing null clears both the view and the cached proxy.
		this.clientViewProxy = view == null ? null : (IClientViewProxy) view.getService(IClientViewProxy.class);
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public void bindData(BindingContext bctx) {
	}
}
