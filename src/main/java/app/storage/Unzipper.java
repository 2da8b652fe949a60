package app.storage;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Extracts a ZIP, read from inputStream or from the file at zipFilePath, into destinationDir. The
 * total decompressed size over all entries is capped.
 */
public class Unzipper {

    // Constants
    static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Limite supérieur (en octets) pour la taille totale extraite d'une archive. Ajustez selon vos
     * besoins; par défaut 80MB.
     */
    static final long MAX_EXTRACTION_SIZE_BYTES = 80L * 1024L * 1024L; // 80MB

    // Attributes
    /** Chemin du fichier ZIP (peut être null si inputStream est utilisé). */
    public String zipFilePath;

    /** Répertoire cible d'extraction. */
    public String destinationDir;

    /** Input stream pour lecture (nullable). */
    public InputStream inputStream;

    // Constructors
    /**
     * Constructeur public pour InputStream.
     *
     * @param inputStream InputStream vers le zip.
     * @param destinationDir Répertoire de destination.
     */
    public Unzipper( InputStream inputStream, String destinationDir ) {
        // zipFilePath stays null here. The public field can be set before extract() to read from a
        // file when inputStream is null.
        this.inputStream = inputStream;
        this.zipFilePath = null;
        this.destinationDir = destinationDir;
    }

    /**
     * Point d'entrée principal pour extraire le contenu du zip.
     *
     * @return true si l'extraction s'est bien terminée, false sinon.
     */
    public boolean extract() {
        // Declared outside the try so the finally block can close it, which also closes the
        // underlying inputStream. Entries failing with ZipException or IOException are only logged
        // and skipped, so true can still be returned. False comes only from setup failure, path
        // traversal or the size limit.
        ZipInputStream zis = null;
        File zipFile = null;

        // Sanity checks sur la présence de la source ZIP
        if ( zipFilePath != null ) {
            zipFile = new File( zipFilePath );
            if ( !zipFile.exists() ) {
                Log.e( "Unzipper", "Zip file not found: " + zipFilePath );
                return false;
            }
        }

        if ( destinationDir == null ) {
            Log.e( "Unzipper", "Destination path is null" );
            return false;
        }

        File destDir = new File( destinationDir );
        if ( !destDir.exists() ) {
            if (!destDir.mkdirs()) {
                Log.e("Unzipper","Could not create destination directory: " + destinationDir);
                return false;
            }
        }

        long totalExtracted = 0L;

        // An existing inputStream takes precedence, and a file stream is opened only when none was
        // given.
        try {
            // Si inputStream null mais zipFilePath présent, ouvrir le fichier ici
            if ( inputStream == null && zipFile != null ) inputStream = new FileInputStream( zipFile );

            if ( inputStream == null ) {
                Log.e( "Unzipper", "No inputStream or zipFileWithPath provided" );
                return false;
            }

            zis = new ZipInputStream( inputStream );

            ZipEntry zipEntry;
            byte[] buffer = new byte[ BUFFER_SIZE ];

            while ( true ) {
                zipEntry = zis.getNextEntry();

                if ( zipEntry == null ) break;

                File outFile = null;
                // resolveEntryPath throws IllegalStateException, which the inner catches do not
                // handle, so one escaping entry aborts the whole extraction and makes it return
                // false.
                try {
                    // Validation stricte du nom de l'entrée et construction sécurisée du fichier cible
                    String targetPath = resolveEntryPath( zipEntry.getName(), destDir );
                    outFile = new File( targetPath );

                    if ( zipEntry.isDirectory() ) {
                        // Création du dossier
                        if ( !outFile.exists() ) {
                            boolean mk = outFile.mkdirs();
                            if ( !mk ) {
                                Log.e( "Unzipper","Failed to create directory: " +
                                   outFile.getAbsolutePath() );
                            }
                        }
                        continue;
                    }

                    // Création du dossier parent si nécessaire
                    File parent = outFile.getParentFile();
                    if ( parent != null && !parent.exists() ) {
                        boolean mk = parent.mkdirs();
                        if ( !mk ) {
                            Log.e( "Unzipper",
                               "Failed to create parent directory: " + parent.getAbsolutePath() );
                            // On continue quand même : la création du fichier échouera et sera
                            // gérée plus bas.
                        }
                    }

                    // Écriture du fichier extrait
                    try ( FileOutputStream fos = new FileOutputStream( outFile );
                       BufferedOutputStream bos = new BufferedOutputStream( fos,
                          BUFFER_SIZE ) ) {
                        int len;
                        while ( ( len = zis.read( buffer, 0, buffer.length ) ) != -1 ) {
                            // Counts decompressed bytes actually read rather than the size
                            // declared in the entry header, so a forged header cannot get past the
                            // cap.
                            totalExtracted = totalExtracted + len;
                            // Guard contre zip bombs / contenu trop volumineux
                            if ( totalExtracted > MAX_EXTRACTION_SIZE_BYTES ) {
                                // Bypasses the per-entry catches and reaches the outer
                                // IllegalStateException handler, ending the whole extraction.
                                throw new IllegalStateException(
                                   "Zip content too large (Limit: " + MAX_EXTRACTION_SIZE_BYTES +
                                   " bytes)" );
                            }
                            bos.write( buffer, 0, len );
                        }
                        bos.flush();
                    }
                } catch ( java.util.zip.ZipException ze ) {
                    // Gestion des problèmes CRC / entrées corrompues au niveau du ZIP
                    Log.e( "Unzipper",
                       "Invalid zip entry detected: " + zipEntry.getName() + " - " +
                          ze.getMessage() );
                    // ZipException extends IOException, so its catch must stay before the
                    // IOException one to be reached.
                    if ( outFile != null && outFile.exists() && outFile.isFile() ) {
                        outFile.delete();
                    }
                } catch ( IOException ioe ) {
                    // Erreur d'E/S sur l'entrée : log et on tente de supprimer le fichier
                    // partiellement écrit pour éviter des fichiers corrompus.
                    Log.e( "Unzipper",
                       "Error extracting entry: " + zipEntry.getName(), ioe );
                    if ( outFile != null && outFile.exists() && outFile.isFile() ) {
                        outFile.delete();
                    }
                } finally {
                    // Toujours fermer l'entrée ZIP courante pour poursuivre le parcours
                    try {
                        // Skips any unread rest of the entry so getNextEntry() can move on even
                        // after a failed entry.
                        zis.closeEntry();
                    } catch ( IOException e ) {
                        Log.w( "Unzipper", "Error closing zip entry: " + zipEntry.getName(),
                           e );
                    }
                }
            }
            return true;
        } catch ( IllegalStateException e ) {
            // Erreur fatale (taille max dépassée etc.)
            Log.e( "Unzipper",
               "Fatal error while unzipping (security / size limit)", e );
            return false;
        } catch ( Exception e ) {
            // Capture générique (erreur d'IO, stream déjà fermé etc.)
            Log.e( "Unzipper", "Error unzipping file", e );
            return false;
        } finally {
            try {
                if ( zis != null ) zis.close();
            } catch ( IOException e ) {
                Log.w( "Unzipper", "Error closing ZipInputStream", e );
            }
        }
    }

    /**
     * Résout le chemin canonique d'une entrée et refuse toute entrée qui sortirait du répertoire
     * cible.
     */
    public final String resolveEntryPath(String zipEntryName, File destFile) throws IOException {
        File file = new File(destFile, zipEntryName);
        // getCanonicalPath resolves ".." segments and symbolic links before the containment check.
        String canonicalPath = file.getCanonicalPath();
        String canonicalDestinationPath = destFile.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/out2" from matching the prefix
        // "/data/out".
        String destinationPrefix = canonicalDestinationPath.endsWith(File.separator)
                ? canonicalDestinationPath
                : canonicalDestinationPath + File.separator;
        // Equality admits an entry that resolves to the destination itself, such as ".".
        if (!canonicalPath.equals(canonicalDestinationPath) && !canonicalPath.startsWith(destinationPrefix)) {
            throw new IllegalStateException("Found Zip Path Traversal Vulnerability with " + canonicalPath);
        }

        return canonicalPath;
    }
}
