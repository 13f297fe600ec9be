/*
 * Defines how a view model is filtered through a list of selectors. An integer code picks the kind
 * of selector, which is added either by code for a column or as a ready instance. Each selector is
 * then addressed by an int position to fetch, replace, remove, enable or disable it. Only the
 * contract is given here; the behaviour lies with the implementations.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.basicPackage.IViewModelX;

/**
 * Modell für Filter
 */
public interface FilterModel extends IViewModelX {
    /**
     * Selector kind codes; the values jump from 13 to 20 and from 24 to 32, so a new code must be
     * checked against every listed one.
     */
    int TEXT_SELECTOR         = 1;
    int CHECK_SELECTOR        = 2;
    int LIST_SELECTOR         = 3;
    int SELECT_SELECTOR       = 4;
    int DATE_SELECTOR         = 5;
    int OBJECT_SELECTOR       = 6;
    int CASE_TEXT_SELECTOR    = 7;
    int MCHOICE_SELECTOR      = 8;
    int NEG_OBJECT_SELECTOR   = 9;
    int NULL_OBJECT_SELECTOR  = 10;
    int EQUAL_SELECTOR        = 11;
    int NUMBER_SELECTOR       = 12;
    int DOUBLE_SELECTOR       = 13;

    int LINK_SELECTOR         = 20;
    int DIP_CHECK_SELECTOR    = 21;
    int DIP_TEXT_SELECTOR     = 22;
    int DIP_LOV_CHECK_SELECTOR = 23;
    int DIP_DIALOG_CHECK_SELECTOR = 24;

    int LIST_CHECK_SELECTOR   = 32;
    int SUB_LIST_SELECTOR     = 33;

    int addSelector(int selector, int column, List<?> params);

    int addSelector(int selector, AbstractSelector instance, List<?> params);

    AbstractSelector getSelector(int pos);

    void replaceSelector(int pos, AbstractSelector selector);

    void removeSelector(int pos);

    void enableSelector(int pos, Object obj);

    void enableSelector(int pos, boolean b);

    void disableSelector(int pos);

    void disableAllSelectors();

    int evaluate(int row, int count);

    int enableSelectorEvaluate(int pos, String pattern, int column);

    int getSelectorIndex(int i);
}
