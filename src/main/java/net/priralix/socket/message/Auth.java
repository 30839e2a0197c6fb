package net.priralix.socket.message;

/**
 * First frame after the socket opens. fromUser 0 with an empty randomKey is a guest; the
 * server answers with AuthResp (-1).
 */
public class Auth extends CommandMessage {

    /* 登录验证码 */
    private String randomKey;

    /* 客户端类型 */
    private int client;

    private double latitude;

    private double longitude;

    public Auth() {
        // Command id 1; MessageBuilder maps "1" here and "-1" to AuthResp.
        super(1);
    }

    public String getRandomKey() {
        return randomKey;
    }

    public void setRandomKey(String randomKey) {
        this.randomKey = randomKey;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
