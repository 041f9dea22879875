/*
 * Builds request URIs with Apache URIBuilder from a scheme, host, path and optional port. One
 * overload also adds query parameters, where a value written exactly as ${n} can be replaced by
 * column n of a random row of the variable table.
 */
package utils;

import entity.ParameterEntity;
import entity.ParameterInnerEntity;
import entity.VariableEntity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

import org.apache.http.client.utils.URIBuilder;

public class UriBuilder {
    private UriBuilder(){
    }

    public static URI create(String scheme, String host, String path, String port, ParameterEntity paras, VariableEntity variable, boolean useVariable) throws URISyntaxException {

        URIBuilder uriBuilder = new URIBuilder()
                .setScheme(scheme)
                .setHost(host)
                .setPath(path);
        // An empty port string leaves the port unset, so the scheme default applies; any other
        // text must parse as an int or NumberFormatException is thrown.
        if(!port.equals("")) {
            uriBuilder.setPort(Integer.parseInt(port));
        }
        if(paras != null) {
            if(useVariable && variable != null && variable.getTableData().length > 0) {
                for(ParameterInnerEntity para: paras.getTableData()) {
                    // A new row is drawn for each parameter, so two placeholders in one URI may
                    // take values from different rows, unlike createPost's body.
                    int row = new Random().nextInt(variable.getTableData().length);
                    // Only a value that is entirely ${n} is replaced, and columns are 1-based, so
                    // ${2} with the row a,b,c gives b.
                    if(para.getValue().matches("\\$\\{[0-9]+\\}")) {
                        int column = Integer.parseInt(para.getValue().replaceAll("[^0-9]*", ""));
                        String[] vars = variable.getTableData()[row].split(",");
                        // setParameter replaces an earlier parameter of the same name, so a
                        // repeated key keeps only its last value.
                        uriBuilder.setParameter(para.getKey(), vars[column-1]);
                    }else {
                        uriBuilder.setParameter(para.getKey(), para.getValue());
                    }
                }
            }else {
                for(ParameterInnerEntity para: paras.getTableData()) {
                    uriBuilder.setParameter(para.getKey(), para.getValue());
                }
            }
        }
        return uriBuilder.build();
    }

    public static URI create(String scheme, String host, String path, String port) throws URISyntaxException {
        URIBuilder uriBuilder = new URIBuilder()
                .setScheme(scheme)
                .setHost(host)
                .setPath(path);
        if(!port.equals("")) {
            uriBuilder.setPort(Integer.parseInt(port));
        }
        return  uriBuilder.build();
    }
}
