/*
 * Loads one image from the xf_image table by number through a JdbcTemplate on the context's data
 * source, and decodes its blob with ImageIO. The row mapper also stores the row's name and type
 * number in this reader's fields, so getImageName and getType mean something only after readFromDB
 * has mapped a row.
 */
package xcnf.core.view.form.builder;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.imageio.ImageIO;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import xcnf.core.context.ViewContext;

public final class XfImageReader {

   /** attribute **/
   private String   imageName;
   private int      type    ;

   String getImageName() {
      return imageName;
   }

   int getType() {
      return type;
   }

   /** read image from database **/
   public BufferedImage readFromDB(final ViewContext ctx, final Object imageNr) throws SQLException {
      try {
         final List<BufferedImage> atMostOne = new JdbcTemplate(ctx.getDataSource()).query("select name,type_nr,image from xf_image where nr=?",
               new RowMapper<BufferedImage>() {
                  @Override
                  public BufferedImage mapRow(final ResultSet resultSet, final int rowNum) throws SQLException {
                     imageName = resultSet.getString(1);
                     final Number type = (Number)resultSet.getObject(2);
                     // A null type_nr column is stored as -1.
                     XfImageReader.this.type = (type!= null ? type.intValue() : -1);
                     final Blob blob = resultSet.getBlob(3);
                     if ( blob == null ) {
                       // A row without a blob maps to a null element, so readFromDB returns null
                       // just as it does when no row matches.
                       return null;
                     }
                     try (InputStream imageStream = new BufferedInputStream(blob.getBinaryStream())) {
                       return ImageIO.read(imageStream);
                     } /* try close imageStream */ catch (final IOException ioe) {
                       // Decoding failures leave mapRow as SQLException, the only checked type it
                       // may throw.
                       throw new SQLException(ioe);
                     }
                  }
               }, new Object[] { imageNr });
         return atMostOne.isEmpty() ? null : atMostOne.get(0);
      } catch (final DataAccessException e) {
        throw translateToSQLException(e);
      }
   }

   private static SQLException translateToSQLException(final DataAccessException dataAccessException) {
     // An SQLException wrapped by Spring is returned as it is; any other cause is wrapped in a new
     // SQLException.
     if ( dataAccessException.getCause() instanceof SQLException ) {
       return (SQLException)dataAccessException.getCause();
     }
     return new SQLException(dataAccessException);
   }

} /* end class XfImageReader */
