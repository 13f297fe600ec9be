package xcnf.core.view;

/**
 * Markierungsschnittstelle für Altanwendungen. Soll gelöscht werden.
 */
@Deprecated(forRemoval = true)
public interface LegacyViewMetaData {
}
