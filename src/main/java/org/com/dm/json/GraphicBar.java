/*
 * Produces a script element that draws a Morris.js bar chart in element nameComponentVisual from a
 * reply whose "DATA" is a list of Gson LinkedTreeMap rows. The first value of each row becomes the
 * x label, and the remaining values become series named valor1, valor2 and so on. Their column
 * keys become the series labels. Strings go through jsString, while jsValue leaves numbers,
 * booleans and null unquoted. Any exception is printed, and the markup built so far is returned.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GraphicBar {
    
    public String load(LinkedHashMap beanResponse, String nameComponentVisual, String variant) {

        String control ="";
        String etiquetas = "";
        String variante = "";
        
        // "stacked", in any letter case, adds the stacked option, and any other variant draws
        // grouped bars.
        if(variant != null && variant.equalsIgnoreCase("stacked")){
            variante = "stacked: true,\n";
        }
        
        try {
                    //HEAD
                    control =   
                            "<script>" +
                            "\n" +
                            "new Morris.Bar({"+"\n"+
                            "  element: "+"'"+jsString(nameComponentVisual)+"'"+","+"\n" +
                            "  barColors: [ "+"\n" +
                            "              '#95bbd7', "+"\n" +
                            "              '#009bdb', "+"\n" +
                            "              '#7a92a3', "+"\n" +
                            "              '#4da74d', "+"\n" +
                            "              '#edc240', "+"\n" +
                            "              '#cb4b4b', "+"\n" +
                            "              '#9440ed' "+"\n" +
                            "            ], " +"\n" +
                            "  data: [" + "\n" ;
                    // Holds the column count of the most recent row, so the ykeys in the footer
                    // follow the last row's width.
                    int cantidad = 0;
                    
                    //BODY
                    if(beanResponse!=null){
                        // A null DATA entry throws inside the try. With a null reply or an empty
                        // list, only the header part is returned.
                        ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
                        if (!data.isEmpty()) {
                            int i = 0;
                            for (LinkedTreeMap object : data) {
                                etiquetas = "";
                                i++;
                                // For example, the row {MES:'Ene', A:5, B:7} becomes {label:
                                // 'Ene', valor1: 5, valor2: 7}, giving ykeys 'valor1','valor2' and
                                // labels 'A','B'.
                                control = control +"    {label: '"+jsString(object.values().toArray()[0])+"'";
                                cantidad = object.values().toArray().length;
                                for (int j=0; j<cantidad-1;j++){
                                    control = control +", valor"+ (j+1) +": "+jsValue(object.values().toArray()[j+1]);
                                    // Reset for every row, so the labels in the footer come from
                                    // the last row's keys.
                                    etiquetas = etiquetas + "'" + jsString(object.keySet().toArray()[j+1]) + "',";
                                }
                                // Every row but the last gets a trailing comma, so the data array
                                // stays valid JavaScript.
                                if (i < data.size()) {
                                    control = control + "},"+"\n";
                                } else {
                                    control = control + "}"+"\n";
                                }
                            }
                            
                            //FOOT
                            String valores = "";
                            for (int k=1; k<cantidad;k++){
                                valores = valores + "'valor"+k+"',";
                            }
                            // substring cuts the trailing comma. If rows have only a label column,
                            // valores is empty, substring(0, -1) throws, and the catch returns the
                            // script without its footer.
                            control = control+
                                      "  ],"+ "\n" +
                                      "  xkey: 'label',"  + "\n" +
                                      "  ykeys: [" + valores.substring(0, valores.length()-1) + "],"  + "\n" +
                                      "  labels: [" + etiquetas.substring(0, etiquetas.length()-1) + "]," + "\n" + 
                                      variante +
                                      "  xLabelAngle: 60"+
                                      "}).on('click', function(i, row){buscarBar(row.label,row.value,i,row);});\n" +
                                      "</script>\n";
                        }
                    }
         } catch (Exception ex) {
             ex.printStackTrace();
         } 
         return control;
    }

    /**
     * null is emitted as the bare JavaScript null, and numbers and booleans as their literal text.
     */
    private static String jsValue(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return "'" + jsString(value) + "'";
    }

    private static String jsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
