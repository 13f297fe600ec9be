/*
 * Picks the link that a forwarding link redirects to, based on one column's value in the master
 * panel's selected rows. The constructor parses the forwarding link's params as a column name
 * followed by value/link pairs and an optional default link, resolving the column index once
 * against the master view model. selectedRedirectLinkName reads the current table selection on
 * every call, maps a single shared value to its link and otherwise falls back to the default.
 */
package xcnf.core.view.link;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * support link-forwarding based on discriminator selection
 */
public final class LinkForwardingDiscriminator {

  private final ViewPanel masterViewPanel;
  private int discriminatorColumnIndex;
  /**
   * Keys are the text form of column values, since selected values are converted with
   * String.valueOf before lookup.
   */
  private final Map<String,String> discriminatorValueToLinkNameMap = new HashMap<>();
  private String defaultLinkName;

  public LinkForwardingDiscriminator(ViewPanel masterPanel, LinkDesc forwardingLink) {
    this.masterViewPanel = masterPanel;
    parseDiscriminatorSpecification(forwardingLink.getLinkParams());
  }

  private void parseDiscriminatorSpecification(final String specification) {
    // Example "KIND A la B lb lc": column KIND, A maps to la, B to lb, default lc. An even tail
    // such as "KIND A la" leaves defaultLinkName null; a null specification throws
    // NullPointerException and fewer than two words throw IllegalArgumentException.
    Iterator<String> splittedSpecification = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(Objects.requireNonNull(specification , "discriminator specification must not be null")).iterator();
    // we must have at least 2 words: master-column default-link
    if (!splittedSpecification.hasNext()) throw new IllegalArgumentException(specification);
    String discriminatorColumnName = splittedSpecification.next();
    this.discriminatorColumnIndex = ViewModels.findColumn(this.masterViewPanel.getViewModel(), discriminatorColumnName);
    if (!splittedSpecification.hasNext()) throw new IllegalArgumentException(specification);
    do {
      String discrimnatorValue = splittedSpecification.next();
      // A value word with no link after it ends parsing, so any words after the default are
      // impossible by construction.
      if (!splittedSpecification.hasNext()) {
        // a trailing single word is the default link name
        this.defaultLinkName = discrimnatorValue;
        return;
      }
      String linkName = splittedSpecification.next();
      this.discriminatorValueToLinkNameMap.put(discrimnatorValue , linkName);
    } while (splittedSpecification.hasNext());

  }

  public final String selectedRedirectLinkName() {
    final String selectedDiscriminatorValue = getSelectedDiscriminatorValue();
    // The default is used when nothing is selected, when selected values differ, or when the value
    // has no mapping; the exception fires when that leaves no name, i.e. no default was given.
    Optional<String> optionalRedirectLinkName = Optional.ofNullable(selectedDiscriminatorValue == null? defaultLinkName : this.discriminatorValueToLinkNameMap.getOrDefault(getSelectedDiscriminatorValue() , defaultLinkName));
    if (!optionalRedirectLinkName.isPresent()) throw new IllegalStateException("undefined link redirection encountered");
    return optionalRedirectLinkName.get();
  }

  /**
   * @return the discriminator value of the selected rows, null if nothing is selected or the value is not unique
   */
  private final String getSelectedDiscriminatorValue() {
    final String defaultDiscriminatorValue = null;
    final JTable masterTable = this.masterViewPanel.getJTable();
    // An empty selection yields null, which the caller turns into the default link.
    if (masterTable.getSelectionModel().isSelectionEmpty()) return defaultDiscriminatorValue;
    final int[] selectedMasterRows = JTables.selectedModelRowsOf(this.masterViewPanel.getJTable());
    final ViewModel masterModel = this.masterViewPanel.getViewModel();
    final Set<Comparable<?>> discriminators = new HashSet<>();
    for (int selectedMasterRow : selectedMasterRows) {
      discriminators.add(ViewModels.getValueAt(masterModel, selectedMasterRow, this.discriminatorColumnIndex, Comparable.class));
      // Stops as soon as a second distinct value appears, e.g. rows A, A, B return null at B; a
      // NULL cell counts as its own value, so A mixed with NULL also returns null.
      if (discriminators.size() > 1) return defaultDiscriminatorValue;
    }
    Comparable<?> uniqueDiscriminatorValue = discriminators.iterator().next();
    // A single shared NULL value also returns null; otherwise its text form is used as the map
    // key.
    return uniqueDiscriminatorValue == null? null : String.valueOf(uniqueDiscriminatorValue);
  }

}
