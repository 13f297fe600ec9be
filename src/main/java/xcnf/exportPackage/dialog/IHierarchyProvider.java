/*
 * Maps table rows to tree node ids and parent ids, and names group nodes.
 */
package xcnf.exportPackage.dialog;

import xcnf.core.view.model.ViewModel;

public interface IHierarchyProvider {

	void initWithModel(ViewModel model);


	Object getParentNodeId(int row);

	Object getNodeId(int row);


	String getNodeDisplayName(Object parentNodeId);

	Object getParentNodeId(Object nodeId);
	
}
