// Stand-in for a container control: child controls, which share its view.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();
    private String caption;

    public List<Control> getItems() {
        return items;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        for (Control item : items) {
            item.setView(view);
        }
    }
}
