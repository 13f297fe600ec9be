package xcnf.core.view;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstrakte {@link ViewDescModifier} Implementierung, welche es über {@link #resolveValue(xcnf.core.view.ViewDesc, java.lang.String)
 * resolveValue(...)} erlaubt Zeichenketten durch andere Zeichenketten zu ersetzen, welche sich aus angegebenen Teilen der
 * {@link ViewDesc}-Instanz zusammensetzen.
 *
 */
public abstract class AbstractTemplateViewDescModifier implements ViewDescModifier {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTemplateViewDescModifier.class);
    /**
     * Template delimiter. Text between two '%' characters is an attribute name. There is no
     * escape, so a template cannot contain a literal '%'.
     */
    private static final char SEPERATOR = '%';

    /**
     * Ermittelt den endgültigen transformierten Zeichenkettenwert aus den in {@link ViewDesc}
     * angegebenen Bestandteilen.
     *
     * Alle mit {@linkplain #SEPERATOR %} umschlossenen Texte werden als Positionsangabe interpretiert, welche den 
     * wahren Text ersetzen.
     * 
     * @param viewDesc Die Instanz, welche die herangezogenen Teile enthält.
     * @param template Der Text, welcher zu transformieren ist.
     * @return Der transformierte Wert. Oder {@code null} wenn die Eingabe die Ersatzfigur {@code $null} war.
     */
    protected String resolveValue(ViewDesc viewDesc, String template) {
        // Only the exact template "$null" yields null. Any other value, including an empty string,
        // goes through template resolution.
        return "$null".equals(template)
                ? null
                : resolveTemplate(viewDesc, template);
    }

    /**
     * Setzt eine Zeichenkette zusammen aus anderen Attributwerten der View.
     *
     * @param viewDesc Die Instanz, welche die herangezogenen Teile enthält.
     * @param template Der Text, welcher zu transformieren ist.
     * @return Die zusammengesetzte Zeichenkette. Oder die angegebene Vorlage wenn keine
     * Änderungen durchgeführt wurden (daher also Angabe von Literalen).
     */
    protected String resolveTemplate(ViewDesc viewDesc, String template) {
        // Splitting "A%VIEW_NAME%B" gives [A, VIEW_NAME, B]. Without any '%' the list has one
        // element and the template is returned unchanged, which also covers an empty template.
        ImmutableList<String> splitTemplate = ImmutableList.copyOf(Splitter.on(SEPERATOR).split(template));
        if (splitTemplate.size() == 1) {
            return template; // direkter Wert ohne Verwendung von Template-Kommandos
        }

        LOGGER.debug(template);
        StringBuilder value = new StringBuilder();

        // Segments alternate literal, attribute, literal, starting with a literal. An unmatched
        // '%' still makes the trailing segment an attribute name, so "A%X" looks up X.
        boolean expectAttribute = false;
        for (String templateComponent : splitTemplate) {
            if (expectAttribute) {
                // A null attribute value is appended as the text "null".
                value.append(resolveTemplateAttribute(viewDesc, templateComponent));
                expectAttribute = false;
            } else {
                value.append(templateComponent);
                expectAttribute = true;
            }
        }

        String resolvedTemplate = value.toString();
        LOGGER.debug(resolvedTemplate);
        return resolvedTemplate;
    }

    /**
     * Ermittelt den enthaltenen Wert einer bestimmten Eigenschaft der {@link ViewDesc}.
     *
     * @param viewDesc Die Instanz, welche die herangezogenen Teile enthält.
     * @param attribute Der Zugriffsschlüssel, welcher Informationen liefert, welche Eigenschaft
     * abzufragen ist.
     * @return Der Text des angegebenen Felds.
     */
    protected String resolveTemplateAttribute(ViewDesc viewDesc, String attribute) {
        // Names are matched exactly and case-sensitively. An unknown or empty name, such as the
        // one produced by "%%", throws NoSuchElementException carrying that name.
        switch (attribute) {
            case "VIEW_NAME": return viewDesc.getViewName();
            case "VIEW_TITLE": return viewDesc.getViewTitle();
            case "SHORT_TITLE": return viewDesc.getShortTitle();
            case "QUERY": return viewDesc.getQuery();
            case "VIEW_ORDER": return viewDesc.getViewOrder();
            case "PANEL_TYPE": return viewDesc.getPanelType();
            case "PANEL_PARAMS": return viewDesc.getPanelParams();
            case "MODEL_TYPE": return viewDesc.getModelType();
            case "MODEL_PARAMS": return viewDesc.getModelParams();
            case "SEL_PANEL_TYPE": return viewDesc.getSelPanelType();
            case "SEL_PANEL_PARAMS": return viewDesc.getSelPanelParams();
            case "CMD_PANEL_TYPE": return viewDesc.getCmdPanelType();
            case "CMD_PANEL_PARAMS": return String.valueOf(viewDesc.getCmdPanelParams());
            case "SORT_COLUMN": return viewDesc.getSortColumn();
            case "DUP_COLUMNS": return viewDesc.getDupColumns();
            case "AGENT_COLUMN": return viewDesc.getAgentColumn();
            case "COPY_DESC": return viewDesc.getCopyDesc();
            case "PASTE_DESC": return viewDesc.getPasteDesc();
            case "VALIDATOR": return viewDesc.getValidator();
            case "VIEW_KEYS": return viewDesc.getViewKeys();
            case "UPDATER": return viewDesc.getUpdater();
            case "IMPORT_ACTION": return viewDesc.getImportAction();
            case "INSERT_STATEMENTS": return viewDesc.getInsertStatements();
            case "UPDATE_STATEMENTS": return viewDesc.getUpdateStatements();
            case "DELETE_STATEMENTS": return viewDesc.getDeleteStatements();
            case "CREATOR": return viewDesc.getCreator();
            case "HEADER_SPEC": return viewDesc.getHeaderSpec();
            case "USR_WHERE": return viewDesc.getUsrWhere();
            case "USR_ORDER": return viewDesc.getUsrOrder();
            case "COLUMN_LAYOUT": return viewDesc.getColumnLayout();
            case "EXPORT_LAYOUT": return viewDesc.getExportLayout();
            case "SORT_LAYOUT": return viewDesc.getSortLayout();
            case "FILTER_LAYOUT": return viewDesc.getFilterLayout();
            default:
                throw new NoSuchElementException(attribute);
        }
    }
}
