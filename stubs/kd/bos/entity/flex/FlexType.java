// Stand-in for a flex type: the class name of its basedata service, or blank.
package kd.bos.entity.flex;

public class FlexType {
    private final String basedataService;

    public FlexType(String basedataService) {
        this.basedataService = basedataService;
    }

    public String getBasedataService() {
        return basedataService;
    }
}
