/*
 * Moves generic import profiles between three forms: a Profile object, rows of the
 * XCNF_GENERIC_IMPORT_PROFILE view, and a two-entry zip file of XML properties. Saving to the view
 * serialises the profile's properties as text and keeps it in VALUE when it is small, or spreads
 * packed chunks over VALUE4, VALUE3 and VALUE when it is large; restoring from a row reverses that
 * choice by checking whether VALUE4 is set. Rows are found by layout profile number, target view
 * name and profile title, and a title clash is settled through a Swing dialog that can pick the
 * next free numbered title. The file format must be written and read with the header entry first
 * and the options entry second.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Strings;

import iowizard.ui.importwizard.Profile;
import iowizard.ui.importwizard.SimpleProfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
final class XcnfGenericImportProfiles
{
    private static final Logger LOG = LoggerFactory.getLogger(XcnfGenericImportProfiles.class);
    
    static final String XIP_FILE_NAME_SUFFIX = ".xip";
    
    /**
     * Zip entry names, written in this order by saveProfileToFile and required in the same order
     * by restoreProfileFromFile.
     */
    static final String PROFILE_HEADER_ZIP_ENTRY_NAME = "ProfileHeader";
    static final String PROFILE_OPTIONS_ZIP_ENTRY_NAME = "ProfileData";
    static final String PROFILE_VIEW_NAME = "XCNF_GENERIC_IMPORT_PROFILE";

    /**
     * Keys of the header properties that hold the profile's title and comment inside the zip file.
     */
    static final String TITLE = "Title";
    static final String COMMENT = "Comment";
    
    private XcnfGenericImportProfiles() {}
    
    /**
     * Returns null when the table has no selected row, so callers must handle a missing profile.
     */
    static Profile restoreProfileFromSelectedRowOf(ViewPanel viewPanel)
    {
        final JTable table = viewPanel.getJTable();
        int selectedRow = JTables.selectedModelRowOf(table);
        return selectedRow == -1
                ? null
                : restoreProfileFrom(viewPanel.getViewModel(), selectedRow);
    }
    
    /**
     * Columns map as NAME to title, VALUE2 to comment, and VALUE, VALUE3 and VALUE4 to the
     * serialised properties, matching what saveProfile writes.
     */
    static Profile restoreProfileFrom(ViewModel viewModel, int rowIndex)
    {
        String title = ViewModels.getValueAt(viewModel, rowIndex, "NAME", String.class);
        String comment = ViewModels.getValueAt(viewModel, rowIndex, "VALUE2", String.class);
        String value = ViewModels.getValueAt(viewModel, rowIndex, "VALUE", String.class);
        String value3 = ViewModels.getValueAt(viewModel, rowIndex, "VALUE3", String.class);
        String value4 = ViewModels.getValueAt(viewModel, rowIndex, "VALUE4", String.class);
        
        byte [] options;
        
        // A null VALUE4 marks the small form, where VALUE holds the properties text directly;
        // saveProfile clears VALUE4 when it writes that form.
        if (value4 == null) {
            options = value != null
                    ? value.getBytes()
                    : null;
        } else {
            // Concatenates in the order saveProfile used for chunks 0, 1 and 2, treating a missing
            // later chunk as empty.
            String packed = new StringBuilder()
                    .append(value4)
                    .append(value3 != null ? value3 : "")
                    .append(value != null ? value : "")
                    .toString();
            options = Utilities.unpack(packed);
        }
        
        Profile profile = new SimpleProfile();
        profile.setTitle(title);
        profile.setComment(comment);

        // When there is no stored data at all, the profile is returned with a title and comment
        // but no properties set.
        if (options != null) {
            Properties properties = new Properties();
            try (ByteArrayInputStream bis = new ByteArrayInputStream(options)) {
                properties.load(bis);
                
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Import profile properties are configured as follows.");
                    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                        LOG.trace("Import profile property key {} = {}", entry.getKey(), entry.getValue());
                    }
                }
            } catch (IOException failure) {
                // A load failure is reported but not rethrown; whatever was loaded before the
                // failure is still set on the profile.
                Global.err(viewModel.getViewContext(), failure);
            }
        
            profile.setProperties(properties);
        }

        return profile;
    }

    /**
     * Uses the layout profile number of the given context as the row filter.
     */
    static ViewModel makeXcnfGenericImportProfileViewModelFor(ViewContext ctx, String importTargetViewName, String importProfileName)
    {
        return makeXcnfGenericImportProfileViewModelFor(ctx, importTargetViewName, importProfileName, ViewContexts.getLayoutProfileFor(ctx));
    }
    
    /**
     * The profile number goes into the filter unquoted, while the view name and title are quoted
     * with embedded quotes doubled, e.g. O'Brien becomes 'O''Brien'.
     */
    static ViewModel makeXcnfGenericImportProfileViewModelFor(ViewContext ctx, String importTargetViewName, String importProfileName, String importLayoutProfileId)
    {
        return ViewModelGenerator.generator(ctx)
            .viewName(PROFILE_VIEW_NAME)
            .andWhere("PARAM.PROFILE_NR=" + importLayoutProfileId)
            .andWhere("PARAM.VIEW_NAME='" + escapeQuotes(importTargetViewName) + "'")
            .andWhere("PARAM.NAME='" + escapeQuotes(importProfileName) + "'")
            .generateViewModel();
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal.
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns true only after the row is saved; a cancelled dialog, an oversized profile or any
     * exception gives false, and exceptions are reported through Global.err rather than thrown.
     */
    static boolean saveProfile(ViewContext ctx, String importTargetViewName, Profile profile)
    {
        // A null profile or a title that is blank after trimming is rejected before any lookup.
        if (profile == null || profile.getTitle() == null || profile.getTitle().trim().length() == 0) {
            throw new IllegalArgumentException("Titel darf nicht leer sein!");
        }

        String profileTitle = profile.getTitle();
        
        try {
            ViewModel viewModel = makeXcnfGenericImportProfileViewModelFor(ctx, importTargetViewName, profileTitle);
            boolean insertNew = true;
            int rowCount = viewModel.getRowCount();
            // Only exactly one matching row triggers the replace dialog; with zero or several
            // matches a new row is inserted.
            if (rowCount == 1) {
                String title = "Profil ersetzen";
                String message = "Soll das bereits vorhandene Profil mit dem Namen \"" + profileTitle
                                + "\" ersetzt werden?\nBei Antwort mit Nein, wird dem Namen eine Nummer zugeordnet.";
                
                int opt = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                switch (opt) {
                case JOptionPane.YES_OPTION:
                    {
                        // Yes keeps the title and overwrites the single existing row.
                        insertNew = false;
                    }
                    break;
                    
                case JOptionPane.NO_OPTION:
                    {
                        // No tries numbered titles in turn: "Import" tries "Import (2)", "Import
                        // (3)", ..., while "Import (3)" tries "Import (4)" onwards, and the first
                        // title with no matching row wins.
                        NameUtil.NameEntry decomposedName = NameUtil.decomposeIntoBasenameAndSerialNo(profileTitle);
                        profileTitle = null;
                        for (String nextTitle : decomposedName) {
                            if (makeXcnfGenericImportProfileViewModelFor(ctx, importTargetViewName, nextTitle).getRowCount() == 0) {
                                profileTitle = nextTitle;
                                break;
                            }
                        }
                        
                        // Reached when every candidate up to the entry's maximum serial number is
                        // already taken.
                        if (profileTitle == null) {
                            message = "Dem Namen kann eine weitere Nummer zugeordnet werden.\nSpeichern wird abgebrochen!";
                            JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }
                    break;
                    
                // Cancel or closing the dialog aborts without saving.
                default:
                    return false;
                }
            }

            // With a single existing row, rowCount - 1 is 0, the row being replaced.
            int row = insertNew
                        ? viewModel.insertRow()
                        : (rowCount - 1);

            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                // The header comment is the profile's own title, even when a numbered title is
                // stored in NAME.
                profile.getProperties().store(bos, profile.getTitle());
                // Properties text of up to 4000 characters fits in VALUE; clearing VALUE4 and
                // VALUE3 makes restoreProfileFrom take the plain path and stops leftover chunks
                // from an earlier large save being appended.
                if (bos.size() <= 4000) {
                    ViewModels.setValueAt(viewModel, bos.toString(), row, "VALUE");
                    ViewModels.setValueAt(viewModel, null, row, "VALUE4");
                    ViewModels.setValueAt(viewModel, null, row, "VALUE3");
                } else {
                    // Larger profiles are packed into at most three chunks stored in VALUE4, VALUE3 and VALUE.
                    String [] chunks = Utilities.pack(bos.toByteArray(), 4000);
                    // Checked before any column is set, so an oversized profile leaves the model
                    // unsaved.
                    if (chunks.length > 3) {
                        String title = "Hinweis";
                        String msg = "Umfang des Profils ist zu gross. Speichern nicht möglich.";
                        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                    if (chunks.length > 0) {
                        ViewModels.setValueAt(viewModel, chunks[0], row, "VALUE4");
                    }
                    if (chunks.length > 1) {
                        ViewModels.setValueAt(viewModel, chunks[1], row, "VALUE3");
                    } else {
                        ViewModels.setValueAt(viewModel, null, row, "VALUE3");
                    }
                    if (chunks.length > 2) {
                        ViewModels.setValueAt(viewModel, chunks[2], row, "VALUE");
                    } else {
                        ViewModels.setValueAt(viewModel, null, row, "VALUE");
                    }
                }
            }

            // The layout profile id is parsed as an Integer here; a non-numeric id throws and ends
            // in the generic error handler.
            ViewModels.setValueAt(viewModel, Integer.valueOf(ViewContexts.getLayoutProfileFor(ctx)), row, "PROFILE_NR");
            ViewModels.setValueAt(viewModel, importTargetViewName, row, "VIEW_NAME");
            ViewModels.setValueAt(viewModel, profileTitle, row, "NAME");
            ViewModels.setValueAt(viewModel, profile.getComment(), row, "VALUE2");

            viewModel.save(true);
            
            return true;
        } catch (Exception ex) {
            Global.err(ctx, ex);
        }
        
        return false;
    }

    /**
     * Writes the header entry (title and comment) and then the options entry, each as XML
     * properties; restoreProfileFromFile relies on this order.
     */
    static void saveProfileToFile(Profile profileToSave, File outputFile) throws IOException
    {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)))) {
            zos.setLevel(Deflater.BEST_COMPRESSION);
            
            ZipEntry headerEntry = new ZipEntry(PROFILE_HEADER_ZIP_ENTRY_NAME);
            zos.putNextEntry(headerEntry);
            
            Properties importHeader = new Properties();
            // Properties is a Hashtable and rejects null values, so a missing title or comment is
            // stored as an empty string.
            importHeader.put(TITLE, Strings.nullToEmpty(profileToSave.getTitle()));
            importHeader.put(COMMENT, Strings.nullToEmpty(profileToSave.getComment()));
            importHeader.storeToXML(zos, "XCNF GENERIC IMPORT PROFILE HEADER");
            
            zos.closeEntry();
            
            ZipEntry optionsEntry = new ZipEntry(PROFILE_OPTIONS_ZIP_ENTRY_NAME);
            zos.putNextEntry(optionsEntry);
            
            Properties importOptions = profileToSave.getProperties();
            importOptions.storeToXML(zos, "XCNF GENERIC IMPORT PROFILE OPTIONS");
            
            zos.closeEntry();
        }
    }
    
    /**
     * Throws IOException when either entry is missing or out of order, so only files written by
     * saveProfileToFile are accepted.
     */
    static Profile restoreProfileFromFile(File inputFile) throws IOException
    {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(inputFile)))) {
            ZipEntry headerEntry = zis.getNextEntry();
            if (headerEntry == null || !PROFILE_HEADER_ZIP_ENTRY_NAME.equals(headerEntry.getName())) {
                throw new IOException("Das Format konnte nicht erkannt werden.");
            }
            
            final SimpleProfile profile = new SimpleProfile();
            
            // The wrapper is closed at the end of this block and possibly by loadFromXML, but
            // closing it leaves the zip stream open for the next entry.
            try (InputStream uis = new UncloseableInputStream(zis)) {
                Properties header = new Properties();
                header.loadFromXML(uis); // Don't close the input stream while iterating over stream entries.
                
                profile.setTitle(header.getProperty(TITLE));
                profile.setComment(header.getProperty(COMMENT));
            }
            
            // The options entry must directly follow the header entry.
            ZipEntry optionsEntry = zis.getNextEntry();
            if (optionsEntry == null || !PROFILE_OPTIONS_ZIP_ENTRY_NAME.equals(optionsEntry.getName())) {
                throw new IOException("Das Format konnte nicht erkannt werden.");
            }

            final Properties options = new Properties();
            // Read straight from the zip stream, since no further entry follows and the outer
            // block closes it anyway.
            options.loadFromXML(zis);
            profile.setProperties(options);
            
            return profile;
        }
    }
    
    /**
     * Forwards single-byte reads to the wrapped stream and keeps InputStream's default close,
     * which does nothing, so the wrapped stream stays open; bulk reads go through read() one byte
     * at a time.
     */
    static class UncloseableInputStream extends InputStream
    {
        final InputStream wrappedInputStream;
        
        UncloseableInputStream(InputStream inputStream)
        {
            this.wrappedInputStream = Objects.requireNonNull(inputStream);
        }
        
        @Override
        public int read() throws IOException
        {
            return wrappedInputStream.read();
        }
    }
    
    final static class NameUtil
    {
        /**
         * Matches a name ending in a space and a one-digit number in parentheses: "Import (3)"
         * splits into "Import" and 3, while "Import (12)" does not match and is used whole as a
         * basename.
         */
        final static Pattern NAME_PATTERN = Pattern.compile("^(.*) \\((\\d)\\)$");
        
        private NameUtil() {}
        
        /**
         * A name that does not match becomes a basename with no serial number.
         */
        static NameEntry decomposeIntoBasenameAndSerialNo(String name)
        {
            Matcher nameMatcher = NAME_PATTERN.matcher(name);
            if (nameMatcher.matches()) {
                return new NameEntry(nameMatcher.group(1), Integer.valueOf(nameMatcher.group(2)));
            }
            
            return new NameEntry(name);
        }
        
        /**
         * Iterates over candidate successor titles for the basename; saveProfile uses it to look
         * for a free numbered title.
         */
        static class NameEntry implements Iterable<String>
        {
            /**
             * Exclusive upper bound for generated serial numbers, so 999 is the highest candidate.
             */
            final static int DEFAULT_MAX_SERIAL_NO = 1000;

            private String basename;
            private Integer serialNo;
            private int maxSerialNo = DEFAULT_MAX_SERIAL_NO;
            
            NameEntry(String name)
            {
                this(name, null);
            }
            
            NameEntry(String basename, Integer serialNo)
            {
                this.basename = basename;
                this.serialNo = serialNo;
            }
            
            String getBasename() { return basename; }
            void setBasename(String basename) { this.basename = basename; }
            
            Integer getSerialNo() { return serialNo; }
            void setSerialNo(Integer serialNo) { this.serialNo = serialNo; }
            
            int getMaxSerialNo() { return maxSerialNo; }
            void setMaxSerialNo(int maxSerialNo) { this.maxSerialNo = maxSerialNo; }
            
            /**
             * Rebuilds the name in the same "basename (n)" form that NAME_PATTERN splits.
             */
            String name()
            {
                if (serialNo == null) {
                    return basename;
                }
                
                return nameOf(basename, serialNo);
            }
            
            Iterator<String> successors()
            {
                return new Iterator<String>() {
                    // Starts at 2 for an unnumbered name and one past the current number
                    // otherwise; "X" yields "X (2)" to "X (999)", i.e. 998 candidates, and "X (9)"
                    // yields 990.
                    int nextSerialNo = serialNo == null ? 2 : (serialNo + 1);
                    
                    @Override
                    public boolean hasNext()
                    {
                        // Reads maxSerialNo on each call, so changing it after creating the
                        // iterator changes where iteration ends.
                        return nextSerialNo < maxSerialNo;
                    }
                    
                    @Override
                    public String next()
                    {
                        return nameOf(basename, nextSerialNo++);
                    }
                    
                    @Deprecated(forRemoval = false)
                    @Override
                    public void remove()
                    {
                        // Candidates are generated, not stored, so there is nothing to remove.
                        throw new UnsupportedOperationException();
                    }
                };
            }
            
            @Override
            public Iterator<String> iterator()
            {
                return successors();
            }
            
            /**
             * Uses the platform's default locale for %d, which also governs how the number is
             * written.
             */
            private static String nameOf(String basename, Integer serialNo)
            {
                return String.format("%s (%d)", basename, serialNo);
            }
        }
    }
}
