/* Part of the stand-in server (see StubServer): its data, read from the JSON files of stubs/server/data. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Data {

    private final File mDir;

    Data(File dir) {
        mDir = dir;
    }

    /** The content of data/NAME.json, read afresh, so that what a request changes in memory stays in memory. */
    public JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(mDir, name + ".json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server data " + name + " missing", e);
        }
    }

    /** A file kept beside the JSON data. */
    public File file(String name) {
        return new File(mDir, name);
    }

    /** The user with this login name, or null. */
    public JsonObject user(String loginName) {
        for (JsonElement e : read("users").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("loginName").getAsString().equalsIgnoreCase(loginName)) {
                // a password changed on the portal holds for every later login
                String changed = SecurityRoutes.PASSWORDS.get(user.get("userId").getAsString());
                if (changed != null) {
                    user.addProperty("password", changed);
                }
                return user;
            }
        }
        return null;
    }
}
