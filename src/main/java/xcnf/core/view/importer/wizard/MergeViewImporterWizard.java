/*
 * Merges imported objects into an existing view, optionally through a separately generated panel.
 * A memoized supplier picks the target panel once. Without modifiers it is the wizard's own panel;
 * otherwise it is a new, data-less panel on the same view name built with the configured
 * modifiers. doImport sends the import to that target. doAfterFinished opens a frame for the
 * target only when it differs from the wizard's panel. Both calls share one memoized instance, so
 * the frame shows the panel that received the data.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

@Deprecated(since = "11.1")
public final class MergeViewImporterWizard extends AbstractMergeViewImporterWizard {

	/**
	 * Memoized so every call returns the same panel. The modifier fields are read on the first
	 * get, so configuration must be complete before doImport runs.
	 */
	private final Supplier<ViewPanel> targetViewPanelSupplier = Suppliers.memoize(() -> {

		if (this.getViewModifier() == null && this.getColumnModifier() == null) {

			return this.getViewPanel();

		} else {

			final ViewPanel modifiedTargetViewPanel = ViewPanelGenerator.generator(this.getViewPanel().getViewContext())
					.viewName(this.getViewPanel().getViewName())
					.viewModifier(this.getViewModifier())
					.columnModifier(this.getColumnModifier())
					.noData()
					.generateViewPanel();
			modifiedTargetViewPanel.init();
			modifiedTargetViewPanel.start();
			return modifiedTargetViewPanel;

		}

	});

	/**
	 * Optional; null means the target view description is not modified.
	 */
	@ConfigurableField(editor = EditorSubclass.class, label = "View description modifier: ", optional = true)
	@EditorSubclass.EdOptsSubclass(iface = ViewDescModifier.class, shortenClassNames = false)
	private ViewDescModifier viewModifier;

	/**
	 * Optional; null means column descriptions are not modified.
	 */
	@ConfigurableField(editor = EditorSubclass.class, label = "Column description modifier: ", optional = true)
	@EditorSubclass.EdOptsSubclass(iface = ColumnDescModifier.class, shortenClassNames = false)
	private ColumnDescModifier columnModifier;

	@ConfigurableConstructor
	public MergeViewImporterWizard(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {

		super(viewPanel);

	}

	/**
	 * The optional view description modifier to use along with this view importer
	 * wizard.
	 * 
	 * @return the view description modifier
	 */
	public final ViewDescModifier getViewModifier() {

		return this.viewModifier;

	}

	/**
	 * The optional column description modifier to use along with this view importer
	 * wizard.
	 * 
	 * @return the column description modifier
	 */
	public ColumnDescModifier getColumnModifier() {

		return this.columnModifier;

	}

	@Override
	public void doImport(final ViewPanel viewPanel, final String params) {

		final ViewPanel targetViewPanel = this.targetViewPanelSupplier.get();
		// Deleted rows are set to be shown in the target model before the merge starts.
		targetViewPanel.getViewModel().setShowDeletedRows(true);

		// The given panel and params are replaced: the import runs against the target panel with
		// null params.
		super.doImport(targetViewPanel, null);

	}

	@Override
	protected void doAfterFinished(final ViewModel invokerViewModel) {

		// Equality with the wizard's own panel identifies the unmodified case, where the data is
		// already visible.
		if (this.getViewPanel().equals(this.targetViewPanelSupplier.get())) {

			/*
			 * No need to open a second view panel since the current view is used as a
			 * target view.
			 */
			return;

		}

		ViewFrame viewFrame = null;

		try {

			viewFrame = ViewFrameGenerator.generator(this.getViewPanel().getViewContext()).viewPanel(this.targetViewPanelSupplier.get()).generateViewFrame();
			// The frame is laid out before it is shown.
			viewFrame.validate();
			viewFrame.setVisible(true);

		} catch (final ViewGeneratorException viewGeneratorException) {

			// Only generator failures are caught and reported; other runtime exceptions propagate
			// after the finally block.
			Global.err(invokerViewModel.getViewContext(), viewGeneratorException);
			return;

		} finally {

			// Dispose the frame if it could not be shown:
			if (null != viewFrame && !viewFrame.isVisible()) {

				// A frame that was generated but not shown is disposed.
				viewFrame.dispose();

			}

		}

	}

}
