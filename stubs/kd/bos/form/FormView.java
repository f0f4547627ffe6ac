// Stand-in for the form runtime's view: the host that creates the grid, keeps what is shown and
// passes on the client's commands.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.rule.FormRuleExecuteContext;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final DataModel model;
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final IPageCache pageCache = new PageCache();
    private final RuleContainer<FormRuleExecuteContext> ruleContainer = new RuleContainer<>();
    private Control rootControl;
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;
    private Map<Integer, String> confirmButtons;

    public FormView(FormShowParameter formShowParameter, DataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    /** Sets the root, gives every control this view and initialises the ISupportInitialize ones. */
    public void setRootControl(Control root) {
        this.rootControl = root;
        root.setView(this);
        List<Control> all = new ArrayList<>();
        collect(root, all);
        for (Control c : all) {
            if (c instanceof ISupportInitialize) {
                ((ISupportInitialize) c).beginInit();
                ((ISupportInitialize) c).endInit();
            }
        }
        model.setInitialized(true);
    }

    private static void collect(Control control, List<Control> all) {
        all.add(control);
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                collect(item, all);
            }
        }
    }

    @Override
    public Object getService(Class<?> cls) {
        if (cls == IDataModel.class) {
            return model;
        }
        if (cls == IClientViewProxy.class) {
            return clientViewProxy;
        }
        return cls == RuleContainer.class ? ruleContainer : null;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }

    public RuleContainer<FormRuleExecuteContext> getRuleContainer() {
        return ruleContainer;
    }

    @Override
    public Control getControl(String key) {
        List<Control> all = new ArrayList<>();
        collect(rootControl, all);
        for (Control c : all) {
            if (key.equals(c.getKey())) {
                c.setView(this);
                return c;
            }
        }
        return null;
    }

    @Override
    public Control getRootControl() {
        return rootControl;
    }

    @Override
    public void updateView(String key) {
        Control control = getControl(key);
        if (control != null) {
            control.bindData(new BindingContext(model.getDataEntity()));
        }
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        this.confirmMessage = message;
        this.confirmListener = listener;
        this.confirmButtons = btnNames;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public Map<Integer, String> getConfirmButtons() {
        return confirmButtons;
    }

    /** The user answers the shown confirmation. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        confirmMessage = null;
        ((IConfirmCallBack) listener.getControl())
                .confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The last shown form closes with its return data; the control of its call-back class is told. */
    public void closeForm(Object returnData) {
        FormShowParameter shown = shownForms.remove(shownForms.size() - 1);
        CloseCallBack callBack = shown.getCloseCallBack();
        List<Control> all = new ArrayList<>();
        collect(rootControl, all);
        for (Control c : all) {
            if (c.getClass().getName().equals(callBack.getClassName())) {
                ((ICloseCallBack) c).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
                return;
            }
        }
    }

    /** The host has handled a request: the lazy sums of the registered grids are posted. */
    public void endRequest() {
        List<String> keys = new ArrayList<>(clientViewProxy.getLazySummaryGrids());
        clientViewProxy.getLazySummaryGrids().clear();
        for (String key : keys) {
            ((EntryGrid) getControl(key)).postLazySummaryAction();
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }
}
