package data.filename;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileNameInfo {
    // Objet représentant les informations contenues dans le nom d'un fichier.

    public File file;
    public String name = "";
    public String type = "";
    public String category = "";
    public int index = -1;

    public FileNameInfo(File file2) {
        file = file2;
        parseFileName();
    }

    public String getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Expects at least five underscore-separated parts. For example, "3_a_b_c_voice.ogg" gives
     * index 3, category "b", type "c" and name "voice". Extra leading parts like "a" are ignored.
     */
    public void parseFileName() {
        // Fields are reset first, so every early return leaves index at -1 and the strings empty.
        index = -1;
        name = "";
        type = "";
        category = "";

        // Si le fichier est null, on arrête
        if (getFile() == null) {
            return;
        }

        File file2 = getFile();
        String[] splitString = file2.getName().split("_");
        ArrayList<String> params = new ArrayList<>(Arrays.asList(splitString));

        if (params.size() < 5) {
            return;
        }

        try {
            // A non-numeric first part leaves index at -1 and every other field empty.
            index = Integer.parseInt(params.get(0).trim());
        } catch (Exception e) {
            return;
        }
        params.remove(0);

        // on garde la partie avant le premier caractère ".", et on enlève tout caractère blanc en début et en fin
        name = params.get(params.size() - 1).split("\\.")[0].trim();
        params.remove(params.size() - 1);

        type = params.get(params.size() - 1).trim();
        params.remove(params.size() - 1);

        category = params.get(params.size() - 1).trim();
    }
}
