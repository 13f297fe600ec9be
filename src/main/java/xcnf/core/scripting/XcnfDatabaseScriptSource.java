/*
 * Provides a Groovy script's source text from the xcnf_script table, looked up by script name.
 * getScriptAsString loads the text and stores the row's last_updated timestamp in lastKnownUpdate.
 * isModified compares the current timestamp with that stored value. Both methods lock the same
 * monitor, so a load and a modification check never interleave on the shared timestamp.
 */
package xcnf.core.scripting;

import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.scripting.ScriptSource;
import org.springframework.util.StringUtils;

import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.ExtendedJdbcTemplate;

final class XcnfDatabaseScriptSource implements ScriptSource {

    /**
     * Guards lastKnownUpdate, which both getScriptAsString and isModified read or write.
     */
    private final Object lastModifiedMonitor = new Object();
    private final ExtendedJdbcTemplate jdbcTemplate;
    private final String scriptName;
    /**
     * Stays null until a load finds a row, so isModified reports true for a script that exists but
     * has not been read yet.
     */
    Timestamp lastKnownUpdate;
    
    public XcnfDatabaseScriptSource(XCNFDataSource dataSource, String scriptName) {
        this.jdbcTemplate = new ExtendedJdbcTemplate(Objects.requireNonNull(dataSource,"'dataSource' must not be null")); 
        this.scriptName = Objects.requireNonNull(scriptName,"'scripName' must not be null");
    }

    @Override
    public String getScriptAsString() throws IOException {
        synchronized (lastModifiedMonitor) {
            try {
                String scriptSource = jdbcTemplate.query("select last_updated,script_source from xcnf_script where script_name=?",
                        new ResultSetExtractor<String>(){
                    @Override
                    public String extractData(ResultSet resultSet) throws SQLException {
                        // Only the first matching row is used. The timestamp is stored as part of
                        // the same read, so it matches the text that is returned.
                        if(resultSet.next()) {
                            lastKnownUpdate = resultSet.getTimestamp(1);
                            return resultSet.getString(2);
                        }
                        return null;
                    }
                },scriptName);
                if(scriptSource == null) {
                    // A missing row becomes a ClassNotFoundException carrying the script name. It
                    // is then wrapped in an IOException, like database failures.
                    throw new ClassNotFoundException(scriptName);
                }
                return scriptSource;
            } catch (DataAccessException | ClassNotFoundException failure) {
                throw new IOException(failure);
            }
        }
    }

    @Override
    public boolean isModified() {
        synchronized (lastModifiedMonitor) {
            Optional<Timestamp> lastUpdated = retrieveLastModifiedTime();
            // Returns false when no row exists. Otherwise it returns true if the script was never
            // loaded or the stored timestamp is strictly newer than the last one read.
            return lastUpdated.isPresent() && (lastKnownUpdate == null || lastUpdated.get().after(lastKnownUpdate));
        }
    }
    
    private Optional<Timestamp> retrieveLastModifiedTime() {
        return jdbcTemplate.queryForOptionalObject("select last_updated from xcnf_script where script_name=?",
                Timestamp.class, scriptName);
    }

    @Override
    public String suggestedClassName() {
        // Drops the extension and turns both slash kinds into dots, so "a/b\\Foo.groovy" becomes
        // "a.b.Foo".
        return StringUtils.stripFilenameExtension(scriptName)
                .replace('/', '.')
                .replace('\\', '.');
    }
        
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("scriptName",scriptName)
                .add("lastKnownUpdate",lastKnownUpdate)
                .toString();
    }
}
