/*
 * Builds a script block that draws a Morris.js line chart from the "DATA" rows of a response map.
 * Each row's first value is the x label, and its remaining values become series named valor1,
 * valor2 and so on.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.springframework.web.util.JavaScriptUtils;

public class GraphicLine {
	public String load(LinkedHashMap beanResponse, String nameComponentVisual){
		String control="";
		
		try{
			control = "<script>\n";
			control += "new Morris.Line({\n";
			control += "  element: '"+nameComponentVisual+"',\n";
			control += "  data: [\n";
			int i = 0;
			int cantidad =0;
			String valores ="";
			if(beanResponse!=null){
				
				ArrayList<LinkedTreeMap> data = (ArrayList)beanResponse.get("DATA");
				if(data.isEmpty()==false){

					for(LinkedTreeMap object:data){
						i++;
						control += "    {label: '"+JavaScriptUtils.javaScriptEscape(String.valueOf(object.values().toArray()[0]))+"'";
						// cantidad keeps the value count of the last row read, and the series list
						// after the loop is sized from it, so every row is expected to carry the
						// same number of values.
						cantidad =object.values().toArray().length;
						for(int j=0;j<cantidad-1;j++){
							control += ", valor"+(j+1)+": "+object.values().toArray()[j+1];
						}
						if(i<data.size()){
							
							control += "},\n";
						}else{
							control += "}\n";	
						}
					}
					// For rows of three values this yields "'valor1','valor2',", and the trailing
					// comma is stripped below.
					for(int k=0;k<cantidad-1;k++){
						valores +="'valor"+(k+1)+"',";
					}
				}
			}
			// With no data, valores stays empty and both ykeys and labels become empty arrays.
			valores = valores.replaceAll(",$", "");
			control += "  ],\n";
			control += "  xkey: 'label',\n";
			control += "  ykeys: ["+valores+"],\n";
			// The series labels reuse the key names valor1, valor2 and so on.
			control += "  labels: ["+valores+"]\n";
			control += "});\n";
			control += "</script>\n";
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return control;
	}
}
