package xcnf.core.view.column;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.XmlIn;

/**
 * Multiple-choice column that loads comma- or semicolon-separated symbol text as a sum of integer
 * keys. An optional spec after a colon in the parameters maps symbols to keys, checked
 * case-insensitively before the keylist is used. check always returns false.
 */
public final class ColumnDescMultipleChoiceRevert extends ColumnDescMultipleChoice {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ColumnDescMultipleChoiceRevert.class);

    private String myMapSpec;
    private Map<String, Integer> myMap;

    private Keylist myKeyList;

    @Override
    public void parseParams() {
        // The spec starts two characters after the colon, and the keylist part ends one character
        // before it. So "kl id name : <spec>" splits into "kl id name" and "<spec>". No separator
        // is parsed here.
        String params = parseClasses();
        int pos = params.indexOf(':');
        if (pos != -1) {
            myMapSpec = params.substring(pos + 2);
            params = params.substring(0, pos - 1);
        }

        StringTokenizer tokenizer = new StringTokenizer(params);

        this.keylistName = tokenizer.nextToken();
        this.myKeyColumn = tokenizer.nextToken();
        this.myValueColumn = tokenizer.nextToken();
    }

    @Override
    public boolean check() {
        return false;
    }

    @Override
    public Object loadValue(Object value) {
        if (value == null) {
            return null;
        }

        // Semicolons count as commas, and blank pieces are skipped, so "A; B," adds the keys of A
        // and B.
        String val = ((String) value).replace(';', ',');

        int result = 0;
        for (int lastPos = -1, pos;;) {
            pos = val.indexOf(',', lastPos + 1);
            String symbol = (pos != -1) ? val.substring(lastPos + 1, pos) : val.substring(lastPos + 1);
            symbol = symbol.trim();
            if (!symbol.isEmpty()) {
                result += mapTo(symbol);
            }
            if (pos == -1) {
                break;
            }
            lastPos = pos;
        }
        return result;
    }

    private int mapTo(String value) {
        if (value == null) {
            return 0;
        }
        // The keylist is resolved on first use. If it is missing, the symbol counts as 0, and the
        // lookup is tried again on the next call.
        if (myKeyList == null) {
            try {
                myKeyList = getViewContext().getInstance(KeylistManager.class).getKeylist(this.keylistName);
            } catch (NoSuchElementException exc) {
                logger.error("can't get keylist: " + keylistName, exc);
                return 0;
            }
        }

        Integer result;

        if (myMapSpec == null) {
            String val = value.trim();
            result = (Integer) this.myKeyList.getKey(val);
        } else {
            // The spec map is built once. Lookups use the lowercased symbol, then fall back to the
            // keylist with the original case.
            if (myMap == null) {
                mapSpec();
            }

            String val = value.toLowerCase().trim();
            result = myMap.get(val);
            if (result == null) {
                result = (Integer) this.myKeyList.getKey(value.trim());
            }
        }
        // A symbol that cannot be mapped is logged and adds 0.
        if (result == null) {
            logger.info("can't map {}: '{}'", columnName, value);
            return 0;
        }
        return result.intValue();
    }

    private void mapSpec() {
        myMap = new HashMap<>();

        XmlIn xmlIn = new XmlIn(myMapSpec);
        // Each pass reads a symbol from an "s" element and an integer key from the element that
        // follows it. A key that is not a number throws NumberFormatException. Symbols are stored
        // lowercased, and a repeated symbol keeps the last key.
        while (xmlIn.checkStartTag("s")) {
            String value = xmlIn.readContents();
            xmlIn.nextEndTag();
            xmlIn.nextStartTag();
            String keyStr = xmlIn.readContents();
            Integer key = Integer.valueOf(keyStr);
            value = value.toLowerCase();
            myMap.put(value, key);
            xmlIn.nextEndTag();
        }
    }
}
