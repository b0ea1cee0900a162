package easemob.ext.bean;

import java.io.Serializable;

/**
 * One picture of a chat for the big-image viewer: its local file, thumbnail and remote address,
 * and the secret the download needs.
 */
public class ImageShowBean implements Serializable {
    public String localUrl;
    public String thumbnailUrl;
    public String remoteUrl;
    public String secret;
}
