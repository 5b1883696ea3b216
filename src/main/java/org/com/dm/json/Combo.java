/*
 * Renders a view component as an HTML select whose options come from a REST component service,
 * along with jQuery scripts for the multiple-selection case. load collects the values of other
 * components active in the session as service parameters and calls the service. It marks the
 * options that match the component's current value and records the selected option's label in the
 * session. reloadAjax serves the ajax path: it rebuilds the service parameters from the ajax map,
 * puts the returned rows in the model as JSON, and refreshes the stored label of the component
 * named in that map.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.json.simple.JSONValue;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class Combo {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static final Logger logger = Logger.getLogger(Combo.class);
	/**
	 * Builds the HTML of the select component with its options loaded from the component service.
	 * @param vistaComponente component to render
	 * @param request current request
	 * @return HTML of the component
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	public String load(VistaComponente vistaComponente,HttpServletRequest request) throws Exception{
		logger.info("load component"+vistaComponente.getId_tipo_componente()+"/"+vistaComponente.getId_vista()+"/"+ vistaComponente.getId_componente());
		String component = "";
		RestTemplate restTemplate = new RestTemplate();
		LinkedHashMap<String, Object> parametro = new LinkedHashMap<String, Object>();
		String parametros_combo =vistaComponente.getNombre_parametro();
		// The parameter names are a semicolon-separated list of component ids, so "A;B" looks up
		// components A and B; a null list gives no iterations.
		String parametros_names[] = parametros_combo != null ? parametros_combo.split(";") : new String[0];
		for (int i = 0; i < parametros_names.length; i++) {
			// An empty name list still splits into one empty element, and this check keeps that
			// element from being looked up.
			if(vistaComponente.getNombre_parametro()!=null && vistaComponente.getNombre_parametro().compareTo("")!=0){
				// Each name is the id of another component active in the session, and its current
				// value is sent under that id; names with no active component are left out of the
				// parameters.
				VistaComponente valor = new ControllerSessionComponent().getActiveComponentsViewList(request).getComponentByIdComponente(parametros_names[i]);		
				if(valor!=null){
					parametro.put(parametros_names[i], valor.getValue());
				}
			}
		}
		// These keys are put after the loop, so they replace any parameter of the same name while
		// keeping its position.
		parametro.put("ID_ESQUEMA", vistaComponente.getId_esquema());
		parametro.put("ID_COMPONENTE", vistaComponente.getId_componente());		
		// Without a request no service call is made and an empty string is returned.
		if(request!=null){
			LinkedHashMap beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametro, null);
			Object value = vistaComponente.getValue();
			String nameComponent = vistaComponente.getNameComponent();
			String idComponent = vistaComponente.getId_componente();
			String hiddenComponent = "";
			// For multiple selection, a hidden input keeps the real id and name so the form
			// submits one comma-joined value. The visible select gets ids built from orden, so
			// orden 3 gives multipleSelect_3_id.
			if(vistaComponente.isMultipleSelect()){				
				hiddenComponent = "<input type='hidden' id='"+idComponent+"' "
								 +"value='"+escapeHtml(vistaComponente.getValue())+"' "
								 +"name='"+nameComponent+"' "
								 +"/>";
				idComponent = "multipleSelect_"+vistaComponente.getOrden()+"_id";
				nameComponent = "multipleSelect_"+vistaComponente.getOrden()+"_name";				 
			}
			// Title and tabindex are written only when present, and required and readonly apply
			// only when their flags equal "1".
			component   = hiddenComponent
					      +"<select "
						  +"name='"+nameComponent+"' "
						  +"id='"+idComponent+"' "
						  +(vistaComponente.getTitle()!=null && !vistaComponente.getTitle().trim().equals("") ? "title = '"+ vistaComponente.getTitle()+"'":"")
						  +"style='" + vistaComponente.getStyle() + "' "
						  +(vistaComponente.getTabIndex()!=null?"tabindex='"+vistaComponente.getTabIndex()+"' ":"")
						  +(!vistaComponente.isMultipleSelect()?"value='"+escapeHtml(vistaComponente.getValue())+"' ":"multiple='multiple' ")
			 			  +vistaComponente.getAccion()+" "
						  +(vistaComponente.getRequerido().compareTo("1")==0?"class='required error' required ":"")
						  +(vistaComponente.getReadonly().compareTo("1")==0?"readonly ":"")
			 			  +Util.buildIntro(vistaComponente)
			 			  +">";
			
			// A non-empty initial text adds a first option with an empty value.
			if(vistaComponente.getInitial().length()>0){
				component = component + "<option value=''>"+vistaComponente.getInitial()+"</option>";
			}
			
			String selected = "";
			String value_label = "";
			if(beanResponse!=null){
				// Each DATA row is read by position: its first value is the option value and its
				// second is the option text. An empty list leaves the select with no service
				// options.
				ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
				if(!data.isEmpty()){				
					for (LinkedTreeMap object : data) {
						selected = "";
						// Matching ignores case. A single select must equal the whole value, while
						// a multiple select checks each comma-separated part, so "a,B" selects
						// rows whose first value is "A" or "b".
						if(((value ==null?"":value.toString()).toUpperCase().equals(object.values().toArray()[0].toString().toUpperCase()) && !vistaComponente.isMultipleSelect()) ||
								(vistaComponente.isMultipleSelect() &&
										Util.isContainIntoArray(object.values().toArray()[0].toString().toUpperCase(),
																(value ==null?"":value.toString()).toUpperCase().split(",")))
							){
							selected = "selected='selected'";
							// When several rows match, the label kept is the text of the last one.
							value_label = object.values().toArray()[1].toString();
						}
						component = component 
								+ "<option "+selected+" value='"+escapeHtml(object.values().toArray()[0])+"'>"
								+ escapeHtml(object.values().toArray()[1])
								+ "</option>";
					}
				}
			}
			component  = component + "</select>\n";
			// For a multiple select the label is stored under the generated select id, not the
			// component id.
			new ControllerSessionComponent().controlValueLabel(request,idComponent,value_label);
			
 			String variableLabel = "<script> \n"
								    +"$(document).ready(function(){ \n"
								    + "$( '#"+idComponent+"' ).change(function () { \n"
								    +"   var str = $( '#"+idComponent+" option:selected' ).text(); \n"
								    +"   $( '#"+idComponent+"_LABEL_VALUE' ).val( str ); \n"
								    +"}); \n"
								    +"}); \n"
								    +"</script> \n";
 			
 			if(vistaComponente.isMultipleSelect()){
 				// The widget callback joins titles and values with a comma and two spaces, then
 				// cuts the last three characters to drop the trailing separator. It writes the
 				// joined values into the hidden input under the component id. When multipleLabel
 				// is "N", the shown text becomes a count of the selected items.
 				String multiSelect =   "<script> \n"
					    				+"$('#"+idComponent+"').multiselect({ \n"
					    				+"header:false, \n"
					    				+"noneSelectedText:'--Todos--',\n"
					    				+"selectedText: function(numChecked, numTotal, checkedItems){ \n"
					    				+"   		var text=''; \n"
					    				+"			var values = ''; \n"
					    				+"   		for(i=0; i< checkedItems.length;i++){ \n"
					    				+"   			text = text + checkedItems[i].title + ',  '; \n"
					    				+"   			values = values + checkedItems[i].value + ',  '; \n"
					    				+"   		} \n"
					    				+"   		text = text.substring(0,text.length - 3); \n " 
					    				+"   		values = values.substring(0,values.length - 3); \n "	
					    				+"           document.getElementById('"+vistaComponente.getId_componente()+"').value = values; \n" 
					    				+(vistaComponente.getMultipleLabel()!=null && vistaComponente.getMultipleLabel().equals("N")?
					    						"			text = checkedItems.length + ' seleccionados';":"") 
					    				+"      return text; \n"
					    				+"   } \n"
					    				+"}); \n"
					    				+"function setValue_"+vistaComponente.getId_componente()+"(value){ \n"
					    				+"	console.log('onChange_"+vistaComponente.getId_componente()+"'); \n"
					    				+"	document.getElementById('"+vistaComponente.getId_componente()+"').value = value; \n"
					    				+"	var valores = value.split(','); \n" 
					    				+"	$('#"+idComponent+"').val(valores); \n"
					    				+"	$('#"+idComponent+"').multiselect('refresh');\n"
					    				+"}\n"
					    				+"</script> \n";
 				 
 				component = component + multiSelect;
 			}

		}
              
		return component;
	}

	/**
	 * A null value or option renders as "".
	 */
	private static String escapeHtml(Object text) {
		// String.valueOf lets rows hold non-string values, such as numbers, which are escaped as
		// their text.
		return text == null ? "" : HtmlUtils.htmlEscape(String.valueOf(text));
	}
	
	
	

	/**
	 * Reloads the combo data through ajax and stores the label of the selected value.
	 * @param request
	 * @param parametroAjax
	 * @param model
	 * @param restTemplate
	 * @param linkedHashMap 
	 * @throws Exception 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes","unused" })
	public void reloadAjax(HttpServletRequest request,
			LinkedHashMap<String, Object> parametroAjax,
			ModelMap model,
			RestTemplate restTemplate, LinkedHashMap linkedHashMap) throws Exception {

		// This runs only when no request is passed; the request is then taken from the DWR web
		// context.
		if(request==null){
			LinkedHashMap<String, Object> parametro = new LinkedHashMap<String, Object>();
			String component = "";
			// Entries are copied until the first value containing "component:"; that value,
			// without the marker, names the component whose label is refreshed. With {a:"x",
			// b:"component:C1", c:"y"}, the parameters hold only a, and the component is "C1".
			for (@SuppressWarnings("rawtypes") Map.Entry temp : parametroAjax.entrySet()) {

				if(temp.getValue().toString().contains("component:")){
					component = temp.getValue().toString().replaceAll("component:","");
					break;
				}
				parametro.put(temp.getKey().toString(), temp.getValue());
			}
			String id_componente = linkedHashMap.get("ID_COMPONENTE").toString();
			String id_esquema = linkedHashMap.get("ID_ESQUEMA").toString();
			parametro.put("ID_ESQUEMA", id_esquema);
			parametro.put("ID_COMPONENTE", id_componente);	
			List<LinkedHashMap<String, Object>> list = null;
			// This removes the first key in insertion order: the first entry copied from the ajax
			// map, or ID_ESQUEMA if nothing was copied.
			parametro.remove(parametro.keySet().toArray()[0]);
			try{
				WebContext ctx = WebContextFactory.get();
			    HttpServletRequest requestEspecial = ctx.getHttpServletRequest();
			    list = new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametro, model, requestEspecial);
				String jsonText = JSONValue.toJSONString(list);
				// The rows are returned to the caller as a JSON string under the model attribute
				// "redirect".
				model.addAttribute("redirect", jsonText);
				if(new ControllerSessionComponent().getActiveComponentsViewList(requestEspecial).getComponentByIdComponente(component)!=null){ // Solo si el componente ajax existe en la sesion
					String id = "";
					String value = "";
					VistaComponente componente = new ControllerSessionComponent().getActiveComponentsViewList(requestEspecial).getComponentByIdComponente(component);
					if(componente.getValue()!=null){
						id = componente.getValue().toString();
						// A row matches when any of its columns equals the stored value. The break
						// leaves only the column loop, so a later matching row overwrites the
						// description.
						for (LinkedHashMap<String, Object> temp : list) {
							for (Object columnValue : temp.values()) {
								if(columnValue != null && columnValue.toString().compareTo(id)==0){
									value = temp.get("DESCRIPCION")==null?"":temp.get("DESCRIPCION").toString();
									break;
								}
							}
						}
						// If no row matches, an empty label is stored.
						new ControllerSessionComponent().controlValueLabel(requestEspecial,component,value);
					}
				}
				
			}catch(Exception ex){
				// Failures are only printed, so the model may lack the "redirect" attribute.
				ex.printStackTrace();
			}
		}
	}



}
