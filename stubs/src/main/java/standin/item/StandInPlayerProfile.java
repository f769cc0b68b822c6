// Stand-in server's own org.bukkit.profile.PlayerProfile (and its PlayerTextures).
package standin.item;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInPlayerProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private Textures textures = new Textures();

    public StandInPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Either the unique id or the name must be set");
        }
        if (name != null && name.length() > 16) {
            throw new IllegalArgumentException("The name is longer than 16 characters: " + name);
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    // The live textures of this profile: changes show up in the profile at once.
    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        Textures copy = new Textures();
        if (textures != null) {
            // Only the skin is copied over, whereas Bukkit's profile also copies the cape and the
            // skin model.
            copy.setSkin(textures.getSkin());
        }
        this.textures = copy;
    }

    @Override
    public StandInPlayerProfile clone() {
        StandInPlayerProfile copy = new StandInPlayerProfile(uniqueId, name);
        copy.textures.skin = textures.skin;
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        if (uniqueId != null) {
            result.put("uniqueId", uniqueId.toString());
        }
        if (name != null) {
            result.put("name", name);
        }
        if (textures.skin != null) {
            // The skin is written as plain URL text under skin, where Bukkit's profile writes its
            // textures as a properties entry.
            result.put("skin", textures.skin);
        }
        return result;
    }

    public static StandInPlayerProfile deserialize(Map<String, Object> map) {
        Object id = map.get("uniqueId");
        Object name = map.get("name");
        StandInPlayerProfile result = new StandInPlayerProfile(id == null ? null : UUID.fromString(id.toString()),
                name == null ? null : name.toString());
        Object skin = map.get("skin");
        result.textures.skin = skin == null ? null : skin.toString();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInPlayerProfile other && Objects.equals(uniqueId, other.uniqueId)
                && Objects.equals(name, other.name) && textures.equals(other.textures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures);
    }

    @Override
    public String toString() {
        return "PlayerProfile{uniqueId=" + uniqueId + ", name=" + name + ", skin=" + textures.skin + "}";
    }

    // Keeps the skin as text, since URL.equals would look the host up on the network.
    public static class Textures implements PlayerTextures {
        private String skin;

        @Override
        public URL getSkin() {
            try {
                return skin == null ? null : URI.create(skin).toURL();
            } catch (MalformedURLException | IllegalArgumentException e) {
                throw new IllegalStateException("Stored skin is not a URL: " + skin, e);
            }
        }

        @Override
        public void setSkin(URL skinUrl) {
            skin = skinUrl == null ? null : skinUrl.toExternalForm();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Textures other && Objects.equals(skin, other.skin);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(skin);
        }
    }
}
