// Stand-in for the ISV service: the developer id comes from the "isv.id" setting, blank by default.
package kd.bos.isv;

public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv.id", ""));
    }

    public static class ISVInfo {
        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
