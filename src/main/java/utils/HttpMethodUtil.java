/*
 * Helpers that put headers on HttpClient requests and build a POST body from a form-style string,
 * filling ${n} placeholders from a comma-separated variable table. In createPost the global
 * headers are applied last, so they can override the content type passed in.
 */
package utils;

import entity.HeaderEntity;
import entity.HeaderInnerEntity;
import entity.VariableEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Random;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class HttpMethodUtil {
    /**
     * setHeader replaces any header with the same name, so for a key repeated in the table the
     * last value wins. A null header leaves the request unchanged, and the request is returned for
     * chaining.
     */
    public static <T extends HttpRequestBase> T setHeaders(T request, HeaderEntity header){
        if(header != null) {
            for(HeaderInnerEntity keyAndValue: header.getTableData()) {
                request.setHeader(keyAndValue.getKey(), keyAndValue.getValue());
            }
        }
        return request;
    }

    public static HttpPost createPost(HttpPost post, String contentType, String rdata, HeaderEntity header, VariableEntity variable) {
        if(!contentType.equals("")) {
            post.setHeader("content-type", contentType);
        }
        // Appending & lets one pattern require every pair to end in &. For example, a=1&b=${2}
        // matches, but a=1&b or a value containing a hyphen does not, and then no body is set.
        if(!rdata.equals("") && (rdata + "&").matches("(\\w+=(\\w+|\\$\\{[0-9]+\\})&)+")) {
            try {
                // Placeholders are filled only when every value is one, so a mix such as
                // a=1&b=${2} is sent as written.
                if((rdata + "&").matches("(\\w+=\\$\\{[0-9]+\\}&)+") && variable != null
                        && variable.getTableData() != null && variable.getTableData().length > 0) {
                    // One random row serves every pair, so all values in a body come from the same
                    // row. For example, user=${1}&pwd=${2} with the row alice,secret gives
                    // user=alice&pwd=secret.
                    int row = new Random().nextInt(variable.getTableData().length);
                    String[] keyValues = rdata.split("&");
                    StringBuilder filled = new StringBuilder();
                    for(String keyValue: keyValues) {
                        String pair = keyValue.replaceAll("=.*","=");
                        keyValue = keyValue.replaceAll(".*=","");
                        keyValue = keyValue.replaceAll("[^0-9]*","");
                        int column = Integer.parseInt(keyValue);
                        String[] vars = variable.getTableData()[row].split(",");
                        // Columns are 1-based, and ${0} or a column past the row's last field
                        // throws ArrayIndexOutOfBoundsException, which the catch here does not
                        // handle.
                        keyValue = vars[column - 1];
                        pair = pair + keyValue;
                        if (filled.length() > 0) {
                            filled.append("&");
                        }
                        filled.append(pair);
                    }
                    rdata = filled.toString();
                }
                post.setEntity(new StringEntity(rdata, "UTF-8"));
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // These are applied after content-type, and setHeader matches names ignoring case, so a
        // global Content-Type replaces the contentType argument.
        if(header != null) {
            for(HeaderInnerEntity keyAndValue: header.getTableData()) {
                post.setHeader(keyAndValue.getKey(), keyAndValue.getValue());
            }
        }
        return post;
    }
}
