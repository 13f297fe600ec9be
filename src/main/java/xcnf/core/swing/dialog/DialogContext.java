package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * What a dialog is built from: the view context, owner, title, modality type and further options.
 * Made by {@link #builder(ViewContext)}; without an owner the main frame owns the dialog, without
 * a modality type it is document modal.
 */
public final class DialogContext {

    /**
     * An option refining a dialog, with its value.
     *
     * @param <T> type of the value
     */
    public static final class DialogOption<T> {
        private final String name;
        private final T value;

        private DialogOption(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public T getValue() {
            return value;
        }

        /**
         * With {@code true} a progress dialog stays open when the work is done, until the user
         * closes it.
         */
        public static DialogOption<Boolean> confirmClose(boolean confirm) {
            return new DialogOption<>(CONFIRM_CLOSE, confirm);
        }
    }

    static final String CONFIRM_CLOSE = "confirmClose";

    private final ViewContext viewContext;
    private final Window owner;
    private final String title;
    private final Dialog.ModalityType modalityType;
    private final List<DialogOption<?>> options;

    private DialogContext(Builder builder) {
        this.viewContext = builder.viewContext;
        this.owner = builder.owner;
        this.title = builder.title;
        this.modalityType = builder.modalityType;
        this.options = Collections.unmodifiableList(new ArrayList<>(builder.options));
    }

    public static Builder builder(ViewContext viewContext) {
        return new Builder(viewContext);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    /**
     * The given owner, or else the main frame (null while there is none).
     */
    public Window getOwner() {
        return owner != null ? owner : Global.getMainFrame();
    }

    public String getTitle() {
        return title;
    }

    public Dialog.ModalityType getModalityType() {
        return modalityType;
    }

    /**
     * The value of the last option of this name.
     */
    public Optional<Object> getOption(String name) {
        Object value = null;
        boolean found = false;
        for (DialogOption<?> option : options) {
            if (Objects.equals(option.getName(), name)) {
                value = option.getValue();
                found = true;
            }
        }
        return found ? Optional.ofNullable(value) : Optional.empty();
    }

    /**
     * Builds a {@link DialogContext}.
     */
    public static final class Builder {
        private final ViewContext viewContext;
        private Window owner;
        private String title;
        private Dialog.ModalityType modalityType = Dialog.ModalityType.DOCUMENT_MODAL;
        private final List<DialogOption<?>> options = new ArrayList<>();

        private Builder(ViewContext viewContext) {
            this.viewContext = viewContext;
        }

        public Builder owner(Window owner) {
            this.owner = owner;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * null keeps the default, document modal.
         */
        public Builder modalityType(Dialog.ModalityType modalityType) {
            if (modalityType != null) {
                this.modalityType = modalityType;
            }
            return this;
        }

        /**
         * Adds the options; null or empty adds none.
         */
        public Builder addOptions(DialogOption<?>... dialogOptions) {
            if (dialogOptions != null) {
                for (DialogOption<?> option : dialogOptions) {
                    if (option != null) {
                        options.add(option);
                    }
                }
            }
            return this;
        }

        public DialogContext build() {
            return new DialogContext(this);
        }
    }
}
