/*
 * Builds an HTML script block that draws a Morris.js donut chart inside the element named by
 * nameComponentVisual, using the rows in the "DATA" list of a response map. There are two layouts.
 * By default each row becomes one slice, labelled by the row's first value and sized by its
 * second. With variant "direct", the first row alone supplies every slice, one per key.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.springframework.web.util.JavaScriptUtils;

public class GraphicDonut {
	/**
	 * If an exception is thrown, it is printed and whatever markup was built so far is returned,
	 * possibly an incomplete script.
	 */
	public String load(LinkedHashMap beanResponse, String nameComponentVisual,String variant){
		String control="";
		
		try{
			control = "<script>\n";
			control += " new Morris.Donut({\n";
			control += "  element: '"+nameComponentVisual+"',\n";
			control += "  colors: [\n";
			control += "           '#009bdb',\n";
			control += "           '#95bbd7',\n";
			control += "           '#DFEAFA',\n";
			control += "           '#7a92a3'\n";
			control += "         ],\n";
			control += "  data: [\n";
			
			if(beanResponse!=null){
				
				ArrayList<LinkedTreeMap> data = (ArrayList)beanResponse.get("DATA");
				if(data.isEmpty()==false){
					int i = 0;
					if(variant==null){
						// A null variant is treated as empty, so the equalsIgnoreCase calls below
						// cannot throw and the per-row layout is used.
						variant="";
					}
					if (variant.equalsIgnoreCase("direct")==false) {
						
						for(LinkedTreeMap object:data){
							i++;
							// i counts rows so the last entry can drop its trailing comma; for
							// three rows, entries 1 and 2 end with "}," and entry 3 ends with "}".
							if(i<data.size()){
								
								control += "    {label: '"+JavaScriptUtils.javaScriptEscape(String.valueOf(object.values().toArray()[0]))+"', value: "+object.values().toArray()[1]+"},\n";
							}else{
								control += "    {label: '"+JavaScriptUtils.javaScriptEscape(String.valueOf(object.values().toArray()[0]))+"', value: "+object.values().toArray()[1]+"}\n";	
							}
						}
					}else if (variant.equalsIgnoreCase("direct")==true) {
						// Keys of the first row become labels, and the values at the same position
						// i-1 become slice sizes; {A=4, B=6} yields {label:'A', value:4} and
						// {label:'B', value:6}.
						for (Object key:data.get(0).keySet()) {
							
							i++;
							if(i<data.get(0).keySet().size()){
								
								control += "    {label: '"+JavaScriptUtils.javaScriptEscape(String.valueOf(key))+"', value: "+data.get(0).values().toArray()[i-1]+"},\n";
							}else{
								control += "    {label: '"+JavaScriptUtils.javaScriptEscape(String.valueOf(key))+"', value: "+data.get(0).values().toArray()[i-1]+"}\n";	
							}
							
						}
					}
				}
			}
			control += "  ]\n";
			// Clicking a slice calls the page function buscarDonut with that slice's label and
			// value.
			control += "}).on('click', function(i, row){buscarDonut(row.label,row.value);});\n";
			control += "</script>\n";
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return control;
	}

}
