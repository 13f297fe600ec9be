package xcnf.basicPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Extended Interface for a more robust ViewModel.
 */
public interface IViewModelX extends IViewModelDbi, ViewModel {
	// just extending two interfaces
}
