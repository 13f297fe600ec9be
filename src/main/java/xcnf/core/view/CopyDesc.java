/*
 * Parses a paste description into tags, each bound to parallel source and destination column-name
 * lists and optionally to a Paster, then uses a matched tag to copy data between table models.
 * Callers run parseParams first; paste, transfer and reset then find the entry for a tag (exact
 * match first, then regex), turn the column names into model indices, drop pairs that don't
 * resolve, and copy values or clear cells. The resolved index arrays are instance state that each
 * call overwrites, and getSrcIndices and getDstIndices return the result of the most recent call.
 */
package xcnf.core.view;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.AbstractAccessControlledViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.paster.Paster;
import xcnf.core.view.table.ExtendedTableModel;

/**
 * Verarbeitung von importierten View Beschreibungen, die einzufügende Daten enthalten.
 *
 */
public final class CopyDesc {

    private static final Logger logger = LoggerFactory.getLogger(CopyDesc.class);

    private static final String DOUBLE_QUOTE = "\"";

    private final ViewContext srcViewContext;

    /**
     * The three lists are parallel by position. All tags declared before one "[" share the same
     * source and destination list instances, so changes made to a group's lists apply to every tag
     * in it.
     */
    private final List<String> pasteDescriptionTags = new ArrayList<>();
    private final List<List<String>> pasteDescriptionTagsSrcColumns = new ArrayList<>();
    private final List<List<String>> pasteDescriptionTagsDstColumns = new ArrayList<>();
    /**
     * Keyed by tag text. Every tag in a group with a "{ ... }" block maps to the same Paster
     * instance.
     */
    private final Map<String, Paster> pasteDescriptionTagToPasterMap = new HashMap<>();

    /**
     * Set by paste, transfer and reset. reset replaces only myDstIndex, so afterwards the two
     * arrays can differ in length.
     */
    private int[] mySrcIndex;
    private int[] myDstIndex;

    /**
     * Net increase in destination row count from the last paste. It is set to 0 before each paste
     * attempt, so it stays 0 when the paste fails.
     */
    private int pastedRows;

    public CopyDesc(ViewContext srcViewContext) {
        this.srcViewContext = srcViewContext;
    }

    /**
     * Calling this again appends more groups, because the lists are never cleared. Example: "a b [
     * :X . Y Z ]" gives tags a and b, both with sources [":X", "Y"] and destinations ["X", "Z"].
     */
    public void parseParams(String params) {

        // Aufbau: tag [tag ...] [ [{ PasterKlasse params }] src dst ... ]
        // Zeilen ab "--" werden übersprungen, "." als Ziel übernimmt den Quellnamen.

        try (Scanner scanner = new Scanner(params)) {
            // Position in the raw string where the last paster block ended, so each "{" search
            // starts after the previous block.
            int endPos = 0;
            final Pattern defaultDelim = scanner.delimiter();
            while (scanner.hasNext()) {
                String token = scanner.next();
                List<String> srcNames = new ArrayList<>();
                List<String> dstNames = new ArrayList<>();
                // Index of this group's first tag, used later to give the group's paster to every
                // tag from here on.
                final int index = pasteDescriptionTags.size();
                // The first token is always taken as a tag. Further tokens are added until "["
                // appears or the input runs out.
                do {
                    pasteDescriptionTags.add(token);
                    pasteDescriptionTagsSrcColumns.add(srcNames);
                    pasteDescriptionTagsDstColumns.add(dstNames);
                } while (scanner.hasNext() && !(token = scanner.next()).equals("["));
                // If the input ran out, token still holds the last tag rather than "[".
                if (!"[".equals(token)) {
                    throw new java.text.ParseException("missing [", -1);
                } else if (!scanner.hasNext()) {
                    throw new java.text.ParseException("missing mapping assignments", -1);
                }
                token = scanner.next();
                // The paster parameters come from the raw text between the braces with the first
                // word (the class name) removed. For example, "{ MyPaster a b }" yields "a b".
                if ("{".equals(token)) {
                    String pasterClass = scanner.next();
                    int startPos = params.indexOf('{', endPos);
                    endPos = params.indexOf('}', startPos);
                    if (startPos >= 0 && endPos > 0 && endPos > startPos) {
                        String subParams = params.substring(startPos + 1, endPos).trim();
                        final int pos = subParams.indexOf(' ');
                        if (pos != -1) {
                            subParams = subParams.substring(pos).trim();
                        }
                        Paster paster = ViewContexts.newInstanceOf(srcViewContext, pasterClass, Paster.class);
                        paster.parseParams(subParams);
                        final int size = pasteDescriptionTags.size();
                        for (int i = index; i < size; i++) {
                            final String tag = pasteDescriptionTags.get(i);
                            pasteDescriptionTagToPasterMap.put(tag, paster);
                        }
                    }
                    // Moves the scanner, which is still just after the class name, past the
                    // closing "}".
                    while (!"}".equals(token) && scanner.hasNext()) {
                        token = scanner.next();
                    }
                    if (!scanner.hasNext()) {
                        throw new java.text.ParseException("missing mapping assignments", -1);
                    }
                    token = scanner.next();
                }
                // Reads source/destination pairs until "]". A token starting with "--" discards
                // the rest of its line.
                while (!"]".equals(token)) {
                    if (token.startsWith("--")) {
                        if (!scanner.hasNextLine()) {
                            throw new java.text.ParseException("missing ]", -1);
                        }
                        scanner.nextLine(); // Rest der Kommentarzeile überspringen
                        if (!scanner.hasNext()) {
                            throw new java.text.ParseException("missing ]", -1);
                        }
                        token = scanner.next();
                        continue;
                    }
                    // A quoted name that contains spaces is read up to the next quote. The scanner
                    // then switches back to the default delimiter and consumes the token holding
                    // the closing quote. For example, "Column A" becomes Column A.
                    if (token.startsWith(DOUBLE_QUOTE)) {
                        if (!token.endsWith(DOUBLE_QUOTE)) {
                            String end = scanner.useDelimiter(DOUBLE_QUOTE).next();
                            scanner.useDelimiter(defaultDelim).next(); // to go beyond QUOTE
                            token = token.substring(1) + end;
                        } else {
                            token = token.substring(1, token.length() - 1);
                        }
                    }
                    srcNames.add(token);
                    String srcToken = token;
                    token = scanner.next();
                    if (token.startsWith(DOUBLE_QUOTE)) {
                        if (!token.endsWith(DOUBLE_QUOTE)) {
                            String end = scanner.useDelimiter(DOUBLE_QUOTE).next();
                            scanner.useDelimiter(defaultDelim).next(); // to go beyond QUOTE
                            token = token.substring(1) + end;
                        } else {
                            token = token.substring(1, token.length() - 1);
                        }
                    }
                    // "." copies the source name without a leading ':'. For example, the pair
                    // ":NAME ." gives the destination NAME.
                    if (".".equals(token)) {
                        token = (srcToken.charAt(0) == ':') ? srcToken.substring(1) : srcToken;
                    }
                    dstNames.add(token);
                    if (!scanner.hasNext()) {
                        throw new java.text.ParseException("missing ]", -1);
                    }
                    token = scanner.next();
                }
            }
        } catch (java.text.ParseException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            // Wraps parse and paster-instantiation failures and includes the whole parameter text.
            throw new IllegalArgumentException("can't parse params:\n" + params, exc);
        }
    }

    /**
     * Returns true when the tag matches no entry or an IOException occurs. Returns false when the
     * paste ran or when it was denied by access control.
     */
    public boolean paste(JTable table, int[] selected, String tag, ExtendedTableModel srcModel, ViewModel dstModel, boolean bypassAccCtrl, boolean ctrl) {
        logger.debug("About to paste selected rows '{}' from source '{}' to destination model '{}'.", selected, srcModel, dstModel);

        // If bypassAccCtrl is set, the insert permission check is skipped completely.
        boolean pasteDenied = !bypassAccCtrl && !dstModel.canInsert(true);
        if (pasteDenied) {
            logger.debug("Paste denied on destination model '{}'.", dstModel);
            return false;
        }

        int link = acceptPasteSource(tag);
        if (link == -1) {
            return true; // nicht direkt einfügen, aber die Folgeeinstellungen prüfen lassen
        }

        pastedRows = 0;
        int[] present = null;

        try {

            // Looks up the paster by the stored tag at the matched position. A tag matched by
            // regex therefore uses the paster of the pattern.
            Paster paster = pasteDescriptionTagToPasterMap.get(pasteDescriptionTags.get(link));
            if (paster != null) {
                paster.setViewContext(dstModel.getViewContext());
                if (srcModel instanceof ViewModel) {
                    srcModel = paster.getDerivedModel((ViewModel) srcModel);
                }
                logger.debug("Paster to use: {}", paster);
            }

            List<String> srcName = pasteDescriptionTagsSrcColumns.get(link);
            List<String> dstName = pasteDescriptionTagsDstColumns.get(link);

            // Both expansions change the stored lists in place. After the first paste for a tag,
            // the "$all" or "$import" marker is gone, and later calls reuse the names expanded
            // from that first source model.
            expandAllExcept(srcModel, srcName, dstName);
            expandImportExcept(srcModel, srcName, dstName);

            mySrcIndex = getModelIndex(srcModel, srcName);
            myDstIndex = getModelIndex(dstModel, dstName);

            // Runs before pasting so both index arrays have the same length and contain no -1
            // entries.
            reduce(); // nicht gefundene Spalten bereinigen
            final int rows = dstModel.getRowCount();

            // Listeners stay off for the whole paste. The finally block turns them back on even
            // when the paste throws.
            dstModel.setListenersDisabled(true);
            if (paster != null) {
                present = paster.paste(dstModel, selected, srcModel, null, mySrcIndex, myDstIndex, true, bypassAccCtrl, ctrl);
            } else {
                present = dstModel.paste(srcModel, null, mySrcIndex, myDstIndex, true, bypassAccCtrl);
            }
            pastedRows = dstModel.getRowCount() - rows;

        } catch (IOException exc) {
            Global.err(getViewContext(), "can't paste tag " + tag, exc);
            return true;
        } finally {
            dstModel.setListenersDisabled(false);
            // Adds the returned destination rows to the table selection and skips -1 entries. The
            // adjusting flag groups the changes into one selection update.
            if (table != null && present != null) {
                try {
                    table.getSelectionModel().setValueIsAdjusting(true);
                    Arrays.stream(present)
                            .filter(index -> index != -1)
                            .forEach(index -> table.getSelectionModel().addSelectionInterval(index, index));
                } finally {
                    table.getSelectionModel().setValueIsAdjusting(false);
                }
            }
        }
        return false;
    }

    /**
     * Example: sources ["$all", "B"], destinations ["$all", "-"], model columns A, B, C. A and C
     * are appended because B is already listed. The "-" pair is removed, then the marker is
     * removed, leaving [A, C] to [A, C]. Explicit pairs with other destinations keep their
     * mapping.
     */
    private static void expandAllExcept(ExtendedTableModel srcModel, List<String> srcColumn, List<String> dstColumn) {
        final int size = srcColumn.size();
        if (size == 0) {
            return; // kein '$all' enthalten
        }
        String srcColumnName = srcColumn.get(0);
        if (!"$all".equals(srcColumnName)) {
            return; // kein '$all' enthalten
        }

        // fülle mit allen Ausgangsmodelcolumns direktes mapping
        int columns = srcModel.getColumnCount();
        // Only columns not already listed are added, so an explicit pair earlier in the list takes
        // precedence.
        for (int k = 0; k < columns; k++) {
            srcColumnName = srcModel.getColumnName(k);
            if (!srcColumn.contains(srcColumnName)) {
                srcColumn.add(srcColumnName);
                dstColumn.add(srcColumnName);
            }
        }
        // entferne ausgeschlossene Spalten ('-' als Ziel)
        for (int i = 1; i < srcColumn.size(); i++) {
            String dstColumnName = dstColumn.get(i);
            if ("-".equals(dstColumnName)) {
                srcColumn.remove(i);
                dstColumn.remove(i);
                i--;
            }
        }
        srcColumn.remove(0);
        dstColumn.remove(0);
    }

    /**
     * Like expandAllExcept, but only source columns starting with "I_" are added, and the
     * destination drops the prefix. For example, I_NAME maps to NAME.
     */
    private static void expandImportExcept(ExtendedTableModel srcModel, List<String> srcColumn, List<String> dstColumn) {
        final int size = srcColumn.size();
        if (size == 0) {
            return; // kein '$import' enthalten
        }
        String srcColumnName = srcColumn.get(0);
        if (!"$import".equals(srcColumnName)) {
            return; // kein '$import' enthalten
        }

        // fülle mit allen Ausgangsmodelcolumns mit Präfix "I_" ein mapping ohne Präfix
        int columns = srcModel.getColumnCount();
        for (int k = 0; k < columns; k++) {
            srcColumnName = srcModel.getColumnName(k);
            if ((!srcColumn.contains(srcColumnName)) && srcColumnName.startsWith("I_")) {
                srcColumn.add(srcColumnName);
                dstColumn.add(srcColumnName.substring(2));
            }
        }
        // entferne ausgeschlossene Spalten ('-' als Ziel)
        for (int i = 1; i < srcColumn.size(); i++) {
            String dstColumnName = dstColumn.get(i);
            if ("-".equals(dstColumnName)) {
                srcColumn.remove(i);
                dstColumn.remove(i);
                i--;
            }
        }
        srcColumn.remove(0);
        dstColumn.remove(0);
    }

    /**
     * Setzt alle dem Tag zugeordneten Zielspalten der angegebenen Zeile auf {@code null}.
     *
     * @param tag Der Tag der Kopierbeschreibung.
     * @param dstModel Das Zielmodell.
     * @param dstRow Die zurückzusetzende Zeile.
     * @return {@code true}, wenn der Tag keiner Einfügebeschreibung entspricht, sonst {@code false}.
     */
    public boolean reset(String tag, ViewModel dstModel, int dstRow) {
        // Resolves only destination names and does not call reduce. Unresolved columns are skipped
        // one by one in the loop instead.
        int link = acceptPasteSource(tag);
        if (link == -1) {
            return true; // nicht direkt einfügen, aber die Folgeeinstellungen prüfen lassen
        }

        List<String> dstName = pasteDescriptionTagsDstColumns.get(link);
        myDstIndex = getModelIndex(dstModel, dstName);
        for (int element : myDstIndex) {
            if (element != -1) {
                dstModel.setValueAt(null, dstRow, element);
            }
        }
        return false; // reset ist gelungen
    }

    /**
     * Copies one row. Returns true only when the tag matches nothing.
     */
    public boolean transfer(String tag, ExtendedTableModel srcModel, int srcRow, ViewModel dstModel, int dstRow) {
        int link = acceptPasteSource(tag);
        if (link == -1) {
            return true; // nicht direkt einfügen, aber die Folgeeinstellungen prüfen lassen
        }

        List<String> srcName = pasteDescriptionTagsSrcColumns.get(link);
        List<String> dstName = pasteDescriptionTagsDstColumns.get(link);

        mySrcIndex = getModelIndex(srcModel, srcName);
        myDstIndex = getModelIndex(dstModel, dstName);

        reduce(); // nicht gefundene Spalten bereinigen

        // After reduce, both arrays have the same length and contain only valid indices.
        for (int i = 0; i < myDstIndex.length; i++) {
            Object value = srcModel.getValueAt(srcRow, mySrcIndex[i]);
            dstModel.setValueAt(value, dstRow, myDstIndex[i]);
        }
        return false; // Transfer ist gelungen
    }

    public int getPastedRows() {
        return (pastedRows);
    }

    /**
     * Entfernt Zuordnungen, deren Quell- oder Zielspalte nicht gefunden wurde (-1). Wenn nichts
     * reduziert werden muss, bleiben die Zuordnungen unverändert.
     */
    private void reduce() {
        // Counts the pairs where both sides resolved. Example: sources [2, -1, 5] and destinations
        // [0, 3, -1] give count 1, which results in [2] and [0].
        int count = mySrcIndex.length;
        for (int i = 0; i < mySrcIndex.length; i++) {
            if (mySrcIndex[i] == -1 || myDstIndex[i] == -1) {
                --count;
            }
        }
        // If nothing needs removing, the existing arrays are kept as they are.
        if (count >= mySrcIndex.length) {
            return;
        }
        int[] oldSrcIndex = mySrcIndex;
        int[] oldDstIndex = myDstIndex;
        mySrcIndex = new int[count];
        myDstIndex = new int[count];
        count = 0;
        for (int i = 0; i < oldSrcIndex.length; i++) {
            if (oldSrcIndex[i] != -1 && oldDstIndex[i] != -1) {
                mySrcIndex[count] = oldSrcIndex[i];
                myDstIndex[count] = oldDstIndex[i];
                ++count;
            }
        }
    }

    /**
     * Exact match comes first. Then each tag is tried as a regex that must match the whole tag,
     * and the first in declaration order wins. Tags that are not valid patterns are logged and
     * skipped. Returns -1 if no tag matches.
     */
    int acceptPasteSource(String copyDescriptionTag) {
        // match genau
        final int size = pasteDescriptionTags.size();
        for (int i = 0; i < size; i++) {
            String descriptionTag = pasteDescriptionTags.get(i);
            if (descriptionTag.equals(copyDescriptionTag)) {
                return i;
            }
        }
        // match mit Regex
        for (int i = 0; i < size; i++) {
            String descriptionTag = pasteDescriptionTags.get(i);
            try {
                if (!copyDescriptionTag.matches(descriptionTag)) {
                    continue;
                }
                return i;
            } catch (PatternSyntaxException mayBeNoRegexByIntention) {
                Loggers.logIgnoredThrowable(logger, mayBeNoRegexByIntention);
            }
        }
        logger.debug("Copy description tag '{}' does not match one of the paste description tags '{}'.", copyDescriptionTag, pasteDescriptionTags);
        return -1;
    }

    public String getTag(int link) {
        // Returns null for an index at or beyond the number of tags.
        return pasteDescriptionTags.size() > link ? pasteDescriptionTags.get(link) : null;
    }

    /*
     * Setzt die Ziel-Spaltenlegende auf die Spaltennummer
     */
    private static int[] getModelIndex(ExtendedTableModel model, List<String> column) {
        final int size = column.size();
        int[] index = new int[size];
        for (int i = 0; i < size; i++) {
            String columnName = column.get(i);
            // A ':' prefix refers to a satellite column, but only for a ViewModel with a
            // satellite. That index is offset by MASTER_TAG to mark it as a satellite column.
            // Other models search for the full name, including the ':'.
            if (columnName.charAt(0) == ':' && model instanceof ViewModel) {
                ViewSatellite viewSatellite = ((ViewModel) model).getSatellite();
                if (viewSatellite != null) {
                    index[i] = viewSatellite.findColumn(columnName.substring(1));
                    if (index[i] != -1) {
                        index[i] += AbstractAccessControlledViewModel.MASTER_TAG;
                    }
                } else {
                    index[i] = -1;
                }
            } else {
                index[i] = model.findColumn(columnName);
                // Only unresolved plain column names are logged. Unresolved satellite names give
                // -1 without a warning.
                if (index[i] == -1 && logger.isWarnEnabled()) {
                    logger.warn("Column not found: {}", columnName);
                }
            }
        }
        return (index);
    }

    public int[] getSrcIndices() {
        // Returns copies, so callers cannot change the stored arrays.
        return (mySrcIndex.clone());
    }

    public int[] getDstIndices() {
        return (myDstIndex.clone());
    }

    private ViewContext getViewContext() {
        return srcViewContext;
    }

}
