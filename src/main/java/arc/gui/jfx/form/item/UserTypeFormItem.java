/*
 * Builds a two-part JavaFX picker for a form field holding a user: a domain combo box followed by
 * a user combo box in one HBox. Each box gets its own paging DataSource, which fills it from a
 * server service call only after a click on its editor. Choosing a domain points the user source
 * at that domain and clears the user editor; choosing a user writes the UserRef into the field.
 * Changes made to the field elsewhere come back through the render listener, and setDomainAndUser
 * selects both boxes from the new value.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.gui.jfx.data.filter.PrefixFilter;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.combo.ComboBoxEntry;
import arc.mf.client.ServerClient;
import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.DomainRef;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.service.ServiceCall;
import arc.mf.model.service.ServiceTransform;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class UserTypeFormItem implements FormItem {

    /**
     * Pages through the domain list service. The requested range maps onto the service's 1-based
     * index, e.g. start 0 and end 20 send idx 1 and size 20. The filter argument is ignored, each
     * domain element becomes an entry holding a DomainRef of its value and its description
     * attribute, and cursor/count supplies the total.
     */
    private static class DomainDataSource implements DataSource<ComboBoxEntry<DomainRef>> {

        private ServiceCall<Void> _sc;

        public DomainDataSource() {

            // The service call is built once per data source and reused for every page request.
            _sc = AuthenticationServices.DOMAIN_LIST.call();
        }

        /**
         * {@inheritDoc}
         */
        public boolean isRemote() {

            return true;
        }

        /**
         * {@inheritDoc}
         */
        public boolean supportCursor() {

            return true;
        }

        /**
         * {@inheritDoc}
         */
        public void load(Filter f, final long start, final long end,
                final DataLoadHandler<ComboBoxEntry<DomainRef>> lh) throws Throwable {

            XmlStringWriter w = new XmlStringWriter();
            w.add("idx", start + 1);
            w.add("size", end - start);
            _sc.execute(w.document(), new ServiceTransform<Void>() {

                public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

                    List<ComboBoxEntry<DomainRef>> entries = se.elements("domain",
                            new Transformer<XmlDoc.Element, ComboBoxEntry<DomainRef>>() {

                                public ComboBoxEntry<DomainRef> transform(XmlDoc.Element de) throws Throwable {

                                    String name = de.value();
                                    String desc = de.value("@description");
                                    return new ComboBoxEntry<DomainRef>(new DomainRef(name), desc);
                                }
                            });
                    long total = se.longValue("cursor/count");
                    lh.loaded(start, end, total, entries, DataLoadAction.REPLACE);
                    return null;
                }

            });

        }
    }

    private static class UserDataSource implements DataSource<ComboBoxEntry<UserRef>> {

        /**
         * Null until a domain is chosen in the domain box; load then reports zero total with no
         * entries and makes no service call.
         */
        private DomainRef _domain;

        private ServiceCall<Void> _sc;

        public UserDataSource() {

            _sc = AuthenticationServices.USER_LIST.call();
        }

        public void setDomain(DomainRef d) {

            _domain = d;
        }

        /**
         * {@inheritDoc}
         */
        public boolean isRemote() {

            return true;
        }

        /**
         * {@inheritDoc}
         */
        public boolean supportCursor() {

            return true;
        }

        /**
         * {@inheritDoc}
         */
        public void load(Filter f, final long start, final long end,
                final DataLoadHandler<ComboBoxEntry<UserRef>> lh) throws Throwable {

            if (_domain == null) {
                lh.loaded(start, end, 0, null, null);
                return;
            }
            XmlStringWriter w = new XmlStringWriter();
            w.add("domain", _domain.name());
            w.add("idx", start + 1);
            w.add("size", end - start);
            // Only a PrefixFilter with a non-empty prefix narrows the request; any other filter
            // kind is ignored and the whole page is fetched.
            if (f != null && f instanceof PrefixFilter) {
                PrefixFilter pf = (PrefixFilter) f;
                if (!StringUtil.isEmptyOrNull(pf.prefix())) {
                    w.add("prefix", pf.prefix());
                }
            }
            // The domain is captured at request time, so every entry in the response gets the
            // domain the request was made for, even if setDomain runs before the transform does.
            final DomainRef domain = _domain;
            _sc.execute(w.document(), new ServiceTransform<Void>() {

                public Void transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

                    List<ComboBoxEntry<UserRef>> entries = se.elements("user",
                            new Transformer<XmlDoc.Element, ComboBoxEntry<UserRef>>() {

                                public ComboBoxEntry<UserRef> transform(XmlDoc.Element ue) throws Throwable {

                                    String name = ue.value();
                                    // The user name doubles as the first argument and as the name
                                    // inside the UserRef; the third argument is null.
                                    return new ComboBoxEntry<UserRef>(name, new UserRef(domain, name), null);
                                }
                            });
                    long total = se.longValue("cursor/count");
                    lh.loaded(start, end, total, entries, DataLoadAction.REPLACE);
                    return null;
                }

            });

        }
    }

    /**
     * {@inheritDoc}
     */
    public Region create(Form form, final Field f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

        // Both boxes are editable only when the field is enabled, and show up to 10 rows in their
        // popups.
        final ComboBox<DomainRef> dcb = new ComboBox<DomainRef>();
        dcb.editableProperty().set(f.enabled());
        dcb.visibleProperty().set(f.visible());
        dcb.setVisibleRowCount(10);

        final ComboBox<UserRef> ucb = new ComboBox<UserRef>();
        ucb.editableProperty().set(f.enabled());
        ucb.visibleProperty().set(f.visible());
        ucb.setVisibleRowCount(10);

        // One data source per box, created per widget; the user source is told its domain by the
        // domain box's action handler.
        final DomainDataSource ds = new DomainDataSource();
        final UserDataSource us = new UserDataSource();

        // Nothing is loaded when the widget is created; each click on the editor hands the box and
        // its data source to EnumerationTypeFormItem.loadAndShow, with errors reported under the
        // given label.
        dcb.getEditor().setOnMouseClicked(new EventHandler<MouseEvent>() {

            public void handle(MouseEvent event) {

                ThrowableUtil.runWithError("Mouse click in DomainComboBox", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        EnumerationTypeFormItem.loadAndShow(dcb, ds);
                    }
                });
            }
        });
        dcb.setOnAction(new EventHandler<ActionEvent>() {

            public void handle(ActionEvent event) {

                ThrowableUtil.runWithError("Action Event in DomainComboBox", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        // The domain is set before the user editor is cleared, so the next click
                        // on the user box loads users of the new domain. The field value itself is
                        // left unchanged until a user is picked.
                        us.setDomain(dcb.getValue());
                        ucb.getEditor().clear();
                    }
                });
            }
        });
        ucb.getEditor().setOnMouseClicked(new EventHandler<MouseEvent>() {

            public void handle(MouseEvent event) {

                ThrowableUtil.runWithError("Mouse click in UserComboBox", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        EnumerationTypeFormItem.loadAndShow(ucb, us);
                    }
                });
            }
        });
        ucb.setOnAction(new EventHandler<ActionEvent>() {

            public void handle(ActionEvent event) {

                ThrowableUtil.runWithError("Action Event in UserComboBox", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        // Only the user box writes the field, so the stored value is always the
                        // UserRef chosen there, or null.
                        f.setValue(ucb.getValue());
                    }
                });
            }
        });

        // Each box reports focus separately against the same field, so moving from the domain box
        // to the user box produces a focusOff and a focusOn for one field.
        if (fl != null) {
            dcb.focusedProperty().addListener(new ChangeListener<Boolean>() {

                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                    if (ObjectUtil.equals(newValue, oldValue)) {
                        return;
                    }
                    if (newValue) {
                        fl.focusOn(f);
                    } else {
                        fl.focusOff(f);
                    }
                }
            });
            ucb.focusedProperty().addListener(new ChangeListener<Boolean>() {

                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                    if (ObjectUtil.equals(newValue, oldValue)) {
                        return;
                    }
                    if (newValue) {
                        fl.focusOn(f);
                    } else {
                        fl.focusOff(f);
                    }
                }
            });
        }

        // The boxes sit 5 pixels apart. Visibility is then handled on the container, while
        // editability is still handled on each box.
        final HBox b = new HBox(5, dcb, ucb);
        b.setVisible(f.visible());
        form.addRenderListener(f, new FormItemListener() {

            public void itemPropertyChanged(arc.gui.form.FormItem f, arc.gui.form.FormItem.Property property) {

                switch (property) {
                    case VISIBILITY:
                        b.setVisible(f.visible());
                        break;
                    case ENABLED:
                        dcb.editableProperty().set(f.enabled());
                        ucb.editableProperty().set(f.enabled());
                        FormItemFactory.updateStyle(dcb, f);
                        FormItemFactory.updateStyle(ucb, f);
                        break;
                    // Focus requested from outside always goes to the user box, not the domain
                    // box.
                    case FOCUS:
                        if (f.focus()) {
                            ucb.requestFocus();
                        }
                    default:
                        break;
                }
            }

            public void itemValueChanged(arc.gui.form.FormItem fi) {

                // Both boxes are reselected only when the field value differs from the user box's
                // value, so the echo of a user just picked in the box does not reset it.
                if (!ObjectUtil.equals(fi.value(), ucb.getValue())) {
                    setDomainAndUser(f, dcb, ucb);
                }
            }
        });

        return b;
    }

    /**
     * A null value clears only the user editor text; the domain box and the user box's value stay
     * as they were. Any value that is not a UserRef is converted through its string form, and the
     * domain box is set to that ref's domain before the user box is set to the ref.
     */
    private static void setDomainAndUser(Field f, ComboBox<DomainRef> dcb, ComboBox<UserRef> ucb) {

        Object fv = f.value();
        if (fv == null) {
            ucb.getEditor().clear();
        } else {
            UserRef u;
            if (fv instanceof UserRef) {
                u = (UserRef) fv;
            } else {
                u = new UserRef(fv.toString());
            }
            dcb.setValue(u.domain());
            ucb.setValue(u);
        }
    }
}
