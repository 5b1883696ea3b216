/*
 * Renders rows fetched from a REST component service as an HTML table in which each row carries
 * treegrid-N and treegrid-parent-M classes built from its HIJO and PADRE columns. The first load
 * gathers parameter values from the session's active view components, calls the service through
 * Lanzador and returns the markup. The deprecated load also builds a header and link cells and
 * stores the markup in the model and session, or returns the raw data as JSON when no model is
 * given. Column names containing ADJUNTO__ trigger a nested call to loadAdjunto, which renders
 * attached files as base64 data links. The name markers _H_, _HDT_ and _HDR_ decide which columns
 * are shown and how headers read.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.table.CustomBeanFactory;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.json.simple.JSONValue;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class TreeTable extends TagSupport{
	private final static Logger logger = Logger.getLogger(TreeTable.class);
	/**
	 * Builds the tree table for one view component. The request parameters are the values of the
	 * session components whose id contains this component's nombre_parametro, keyed by their
	 * numeric orden and passed through Util.ordenar, followed by ID_ESQUEMA and ID_COMPONENTE. Any
	 * failure, IOException or not, is rethrown as a JspException whose message starts with Error:
	 * IOException.
	 */
	public String load(VistaComponente vistaComponente ,HttpServletRequest request)  throws Exception{
		RestTemplate restTemplate = new RestTemplate();
		String componente="";
		try {
			VistaComponenteList vistaComponenteList = new ControllerSessionComponent().getActiveComponentsViewList(request);
			
			logger.info("load component" +vistaComponente.getId_tipo_componente()+"/"+vistaComponente.getId_vista()+"/" +vistaComponente.getId_componente() );
			VistaComponente vistaComponenteTemp;
			
			LinkedHashMap<Integer,String> parametro =new LinkedHashMap<Integer,String>();
			String nombre_parametro = vistaComponente.getNombre_parametro();
			// With a null or empty nombre_parametro no component values are collected, so only the
			// schema and component ids are added.
			if (nombre_parametro!=null && nombre_parametro.compareTo("")!=0)
			{
				for (java.util.Map.Entry<String, VistaComponente> temp :vistaComponenteList.getMapComponents().entrySet()) 
				{
					vistaComponenteTemp = temp.getValue();
					// Matching is by substring, so a name P also picks up ids such as P1 or P_X.
					// Components without an orden are skipped, and a later component with the same
					// orden replaces the earlier value. A non-numeric orden makes parseInt throw,
					// which ends as a JspException.
					if (vistaComponenteTemp.getId_componente().contains(nombre_parametro)){
						if (vistaComponenteTemp.getOrden()!=null &&  !vistaComponenteTemp.getOrden().equals(""))
							parametro.put(Integer.parseInt(vistaComponenteTemp.getOrden())  , (vistaComponenteTemp.getValue()==null)?"":vistaComponenteTemp.getValue().toString());
					}
				}
			}
			LinkedHashMap<String, Object> parametrosAll =  new Util().ordenar(parametro);
			parametrosAll.put("ID_ESQUEMA",vistaComponente.getId_esquema());
			parametrosAll.put("ID_COMPONENTE",vistaComponente.getId_componente());
			
			LinkedHashMap beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametrosAll,null);
			
			componente = "<table class='"+"tree tablaGenerica3"+"' id='table_"+vistaComponente.getId_componente()+"'>";
			{
				// A missing DATA entry fails on isEmpty and ends up as a JspException. The records
				// arrive as Gson LinkedTreeMaps, whose key order gives the column order.
				ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
				// An empty DATA list yields a single message row and no tbody.
				if (!data.isEmpty()){
					Object[] arrayColumnsKey ;
					String record_component="";
					String record_list="";
					
					for (LinkedTreeMap objectRecord : data)
					{
					
						// Each row starts with #HIJO# and #PADRE# placeholders, which the HIJO and
						// PADRE columns fill in. A record lacking either column keeps the literal
						// placeholder in its class attribute.
						record_component="<tr class='treegrid-#HIJO# treegrid-parent-#PADRE# simple_row'>";
						arrayColumnsKey = objectRecord.keySet().toArray();
						
						for (int i=0;i<arrayColumnsKey.length;i++)
						{
							// A key such as ADJUNTO__S1__C2 splits into ADJUNTO, S1 and C2, so the
							// nested call targets schema S1 and component C2, with this cell's
							// value as PARAM_VALUE. Removing before putting moves both ids to the
							// end of the map's insertion order. These changes stay in
							// parametrosAll for later columns and rows.
							if (arrayColumnsKey[i].toString().contains("ADJUNTO__")){
								
								String [] adjunto = arrayColumnsKey[i].toString().split("__");
								parametrosAll.remove("ID_ESQUEMA");
								parametrosAll.remove("ID_COMPONENTE");
								parametrosAll.put("PARAM_VALUE",objectRecord.get(arrayColumnsKey[i].toString())==null?"":objectRecord.get(arrayColumnsKey[i].toString()).toString());
								parametrosAll.put("ID_ESQUEMA",adjunto[1]);
								parametrosAll.put("ID_COMPONENTE",adjunto[2]);
								record_component += "<td>" +loadAdjunto(restTemplate, null, parametrosAll)+ "</td>" ;
							}
							else
								if (arrayColumnsKey[i].toString().contains("HIJO"))
									record_component = record_component.replaceAll("#HIJO#",objectRecord.get(arrayColumnsKey[i].toString())==null?"0":HtmlUtils.htmlEscape(objectRecord.get(arrayColumnsKey[i].toString()).toString()));
								else
									if (arrayColumnsKey[i].toString().contains("PADRE"))
										record_component = record_component.replaceAll("#PADRE#",objectRecord.get(arrayColumnsKey[i].toString())==null?"0":HtmlUtils.htmlEscape(objectRecord.get(arrayColumnsKey[i].toString()).toString()));
							// Every column gets a cell except hidden _H_ columns and attachments,
							// which already got their cell above. Null values show as 0.
							if (!arrayColumnsKey[i].toString().contains("_H_") && !arrayColumnsKey[i].toString().contains("ADJUNTO__"))
								record_component += "<td>" +( objectRecord.get(arrayColumnsKey[i].toString())==null?"0":HtmlUtils.htmlEscape(objectRecord.get(arrayColumnsKey[i].toString()).toString())) + "</td>" ;
						}
						
						record_component += "</tr>";
						
						record_list+=record_component;
					}
					
					// Rows whose PADRE is 0 lose their parent class, so they stand as top-level
					// rows.
					record_list = record_list.replaceAll("treegrid-parent-0", "");
					
					
					componente+="<tbody>"+record_list+"</tbody>";
					
				}
				else
					componente+="<tr><td><p class='texto_gris12b'>No se encontraron resultados</p></td></tr>";
				
			}
				
			componente+="</table>";			
			return componente;
	      } 
	    catch (IOException e) {
	    	e.printStackTrace();
	        throw new JspException("Error: IOException"+e.getMessage());
	    }
		catch (Exception e) {
	    	// Both handlers keep only the cause's message in the JspException. The stack trace
	    	// goes to standard error.
	    	e.printStackTrace();
	        throw new JspException("Error: IOException"+e.getMessage());
	    }
	   }
		
	/**
	 * Parses the ACCION text into a map from column name to link target. For example,
	 * LINK:[COL:page.htm];OTHER gives COL to page.htm, and segments not starting with LINK: are
	 * ignored.
	 */
	private LinkedHashMap<String,Object> getLinksParam(String accion){
		LinkedHashMap<String,Object> links = new LinkedHashMap<String, Object>();
		String arrayLink[]= accion.split(";");
		for (int i=0; i< arrayLink.length; i++){
			if (arrayLink[i].indexOf("LINK:")==0){
				String param_link[] = arrayLink[i].replaceAll("LINK:", "")
												  .replaceAll("\\[", "")
												  .replaceAll("\\]", "")
												  .split(":");
				// A javascript target is rejoined with its third part, so
				// LINK:[COL:javascript:fn()] maps COL to javascript:fn(). For any other target,
				// parts after a further colon are dropped.
				links.put(param_link[0],(param_link[1].equals("javascript")?param_link[1]+":"+param_link[2]:param_link[1]));
			}
		}
		return links;
	}
	/**
	 * Builds a query string from params entries whose CAMPO names a record column and whose
	 * PARAMETRO names the query key. For example, pairs ID to id and N to n on a record with ID 5
	 * and N "a b" give ?id=5&n=a+b.
	 */
	private String getLinkParam(List<LinkedHashMap<String, Object>>params, LinkedHashMap<String, Object> objectRecord) throws UnsupportedEncodingException{
		String link = "";
		boolean first = true;
		String params_link = "";
		for (LinkedHashMap<String, Object> param : params)
		{
			// Fields whose record value is null are left out. The first kept pair opens with ? and
			// later ones join with &, so no kept pairs gives an empty string.
			if (objectRecord.get(param.get("CAMPO"))!=null){
				params_link = param.get("PARAMETRO").toString()+"="+URLEncoder.encode(objectRecord.get(param.get("CAMPO").toString()).toString(), "UTF-8");
				if (first){
					link = "?"+params_link;
					first = false;
				}else
					link=link+"&"+params_link;
			}
		}
		return link;
	}
	/**
	 * Requires ID_ESQUEMA, ID_COMPONENTE and ACCION in linkedHashMap; DESCRIPCION is optional and
	 * titles the table, defaulting to LISTADO. With a model, it renders the table into the model
	 * and session under the component id and returns null. Without a model, it returns the
	 * service's DATA as JSON text, or an empty string when MESSAGE.CODE is not 0.
	 */
	@Deprecated
	public String load(HttpServletRequest request,LinkedHashMap<String,Object >parametro,ModelMap model,RestTemplate restTemplate,LinkedHashMap linkedHashMap) throws Exception{
		String esquema= linkedHashMap.get("ID_ESQUEMA").toString();
		String idcomponente = linkedHashMap.get("ID_COMPONENTE").toString();
		String accion = linkedHashMap.get("ACCION").toString();
		String descripcion = Objects.toString(linkedHashMap.get("DESCRIPCION"), null);
		boolean isIcon;
		if (model!=null){
			// These puts change the caller's map, which is reused later for the attachment calls.
			parametro.put("ID_COMPONENTE", idcomponente);
			parametro.put("ID_ESQUEMA", esquema);
			List<LinkedHashMap<String, Object>> list = new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametro,model,request);
			CustomBeanFactory customBeanFactory = new CustomBeanFactory();
			customBeanFactory.setList(list);
			new ControllerSessionComponent().controlParam(request, idcomponente,customBeanFactory);
			
			LinkedHashMap<String,Object>parametro_params = new LinkedHashMap<String, Object>();
				parametro_params.put("id_vista", new ControllerSessionComponent().getActiveView(request).getId_vista());
				parametro_params.put("ID_COMPONENTE", idcomponente);
				// This second call fetches, for the active view and this component, the CAMPO and
				// PARAMETRO pairs that getLinkParam turns into each link's query string.
				List<LinkedHashMap<String, Object>> linkParams = new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENTES_PARAMETERES, parametro_params,model);
				
			String componente = "<table class='"+"tree tablaGenerica3"+"' id='table_"+idcomponente+"'>";
			if (list != null && !list.isEmpty())
			{
				String header_component="";
				String record_component="";
				String record_list="";
				LinkedHashMap<String, Object> objectHeader = list.get(0);
				// Header columns come from the first record's keys. The title cell spans every
				// key, hidden ones included, so it can be wider than the visible columns.
				header_component += "<thead>" + "<tr class='registro row simple_row'>" 
						+ "<td class='ct' colspan='"+objectHeader.keySet().size()+"'>"
							+ "<div class='cabecera_tabla'><span class='titulo_tabla'>"+(descripcion==null?"LISTADO":HtmlUtils.htmlEscape(descripcion))+"</span></div>"
						+ "</td></tr>"+"<tr>";
				for (String headName : objectHeader.keySet())
				{
					// _HDT_ and _H_ columns get no header. A name like fecha_HDR_alta becomes
					// FECHA ALTA, an attachment column is titled ADJUNTOS, and any remaining
					// underscores turn into spaces.
					if (headName.contains("_HDT_") || headName.contains("_H_"))
						continue;
					else
						if (headName.contains("_HDR_"))
							headName = headName.toUpperCase().replaceAll("_HDR_", " ");
					if (headName!=null) {
						if (headName.contains("ADJUNTO__"))
							headName = "ADJUNTOS";
					}
					else
						headName="";
					header_component += "<th>" + HtmlUtils.htmlEscape(headName.trim().toUpperCase().replaceAll("_", " ")) + "</th>";
				}
				header_component +="</tr>"+"</thead>";
				
				// A column named in links renders as an anchor whatever other markers its name
				// holds. Only the _HDT_ check runs before it.
				LinkedHashMap<String, Object> links = getLinksParam(accion);
				for (LinkedHashMap<String, Object> objectRecord : list)
				{
					record_component="<tr class='treegrid-#HIJO# treegrid-parent-#PADRE# simple_row'>";
					
					for (java.util.Map.Entry<String,Object> objectColumn: objectRecord.entrySet())
					{
						if (objectColumn.getKey().contains("_HDT_"))
							continue;
						
						if (links.get(objectColumn.getKey())!=null){
							String params_link = getLinkParam(linkParams, objectRecord);
							// A value containing ICO_ in any case is treated as an icon class. For
							// example, ico_edit renders an img with class ico_edit instead of
							// text.
							isIcon =(objectColumn.getValue()!=null && objectColumn.getValue().toString().toUpperCase().contains("ICO_"));
							
							// The query string is built from the whole record, so every link in a
							// row carries the same parameters.
							record_component+="<td>"
									+ "<a "
									+ " href='"
									+ links.get(objectColumn.getKey())
									+HtmlUtils.htmlEscape(params_link)+"'>"+ (isIcon?"<img  class='"+HtmlUtils.htmlEscape(objectColumn.getValue().toString())+"'></img>":(objectColumn.getValue()==null?"":HtmlUtils.htmlEscape(objectColumn.getValue().toString())))+"</a>" 
									+"</td>";
						}
						else{
							// Works as in the first load, but here the caller's parametro is
							// changed, and null values render as empty cells rather than 0.
							if (objectColumn.getKey().contains("ADJUNTO__")){
								
								String [] adjunto = objectColumn.getKey().split("__");
								parametro.remove("ID_ESQUEMA");
								parametro.remove("ID_COMPONENTE");
								parametro.put("PARAM_VALUE",objectColumn.getValue()==null?"":objectColumn.getValue().toString());
								parametro.put("ID_ESQUEMA",adjunto[1]);
								parametro.put("ID_COMPONENTE",adjunto[2]);
								record_component += "<td>" +loadAdjunto(restTemplate, model, parametro)+ "</td>" ;
							}
							else {
								if (objectColumn.getKey().contains("HIJO"))
									record_component = record_component.replaceAll("#HIJO#",objectColumn.getValue()==null?"0":HtmlUtils.htmlEscape(objectColumn.getValue().toString()));
								else
									if (objectColumn.getKey().contains("PADRE"))
										record_component = record_component.replaceAll("#PADRE#",objectColumn.getValue()==null?"0":HtmlUtils.htmlEscape(objectColumn.getValue().toString()));
								if (!objectColumn.getKey().contains("_H_"))
									record_component += "<td>" + (objectColumn.getValue()==null?"":HtmlUtils.htmlEscape(objectColumn.getValue().toString())) + "</td>" ;
							}
						}
					}
					record_component += "</tr>";
					
					record_list+=record_component;
					
				}
				record_list = record_list.replaceAll("treegrid-parent-0", "");
					componente+=header_component+"<tbody>"+record_list+"</tbody>";
				}
				else
					componente+="<tr><td><p class='texto_gris12b'>No se encontraron resultados</p></td></tr>";
				
			componente+="</table>";
			
			// The caller must read the markup from the model or session under the component id,
			// since this branch returns null.
			model.addAttribute(idcomponente, componente);
			request.getSession().setAttribute(idcomponente, componente);
			return null;
		}else{
			// parametro supplies the URI template variables for this GET.
			LinkedHashMap<String , Object>bean =(LinkedHashMap<String, Object>) restTemplate.getForObject(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT,
					LinkedHashMap.class,parametro);
			
			LinkedHashMap<String, String> message = (LinkedHashMap<String, String>) bean.get("MESSAGE");

			// Only a CODE of 0 counts as success.
			if (message.get("CODE").toString().compareTo("0")==0) {
				List<LinkedHashMap<String, String>> list = (ArrayList<LinkedHashMap<String, String>>) bean.get("DATA");
				String jsonText = JSONValue.toJSONString(list);
				return jsonText;
			}else
				return "";
		}
	}

	/**
	 * Renders one row per attachment returned for parametro's ID_COMPONENTE. Each row has a remove
	 * link calling the page's remover() function and a link whose href is a base64 data URI typed
	 * by the file extension. A null list gives an empty table, and every record needs EXTENSION,
	 * NOMBRE, ADJUNTO and SECUENCIA.
	 */
	@Deprecated
	public String loadAdjunto(RestTemplate restTemplate,ModelMap model,LinkedHashMap<String,Object >parametro) throws Exception{
			
			String component="";
			
			List<LinkedHashMap<String, Object>> list= new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametro,model);
			
			component="<TABLE id='dataTable'>";
			if (list!=null)
				for (LinkedHashMap<String, Object>params:list)
				{
						
						// The CONTENT_TYPE lookup uses the upper-cased extension. String.valueOf
						// below turns a missing entry into the text null rather than passing null
						// on.
						String fileExtension = params.get("EXTENSION").toString().toUpperCase();
						String fileName = params.get("NOMBRE").toString();
						String value = params.get("ADJUNTO").toString();
						// The anchor name and id join the component id and the attachment
						// sequence, for example C2_3, so links differ within one component.
						String nameComponent =parametro.get("ID_COMPONENTE")+"_"+ params.get("SECUENCIA").toString();
						System.out.println("fileExtension"+fileExtension+"content:"+Constants.CONTENT_TYPE.get(fileExtension));
							
						component += "<TR class='simple_row'>";
						component += "<TD><a href='#' onclick='remover()'>Eliminar</a></TD>";
						
						component += "<TD>" +
										"<a " +
										" href='data: "+HtmlUtils.htmlEscape(String.valueOf(Constants.CONTENT_TYPE.get(fileExtension))) +";base64," +HtmlUtils.htmlEscape(value) +"' " +
										"name='"+HtmlUtils.htmlEscape(nameComponent)+"' "+"id='"+HtmlUtils.htmlEscape(nameComponent)+"' "+
										"target='_blank' >"
												+HtmlUtils.htmlEscape(fileName+"."+fileExtension)+
										"</a>" +
										"</TD>";
							
						component += "</TR>";
					
				}
		component+="</TABLE>";
					
		return component;
		
	}
}
