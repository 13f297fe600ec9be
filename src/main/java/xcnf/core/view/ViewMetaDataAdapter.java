package xcnf.core.view;

/**
 * Adapter for the {@link LegacyViewMetaData} interface
 *
 */
@Deprecated(forRemoval = true)
public abstract class ViewMetaDataAdapter implements LegacyViewMetaData {
}
