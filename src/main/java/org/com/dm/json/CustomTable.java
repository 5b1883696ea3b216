/*
 * Builds the HTML table for one screen component, or returns the component's rows as JSON text
 * when no model is given. In the HTML path it fetches the rows and merges them with revision
 * entries through getUniqueListRevisions. It turns the first row's keys into headers and each row
 * into cells. Link columns get URLs from getLinksParam and getLinkParam, and attachment columns
 * get nested tables from loadAdjunto. The finished HTML is stored in the model and in the session
 * under the component id. The parametro map is shared and changed along the way, so attachment
 * cells see the values written by earlier cells.
 */
package org.com.dm.json;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.table.CustomBeanFactory;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.com.dm.web.controller.ControllerSvn;
import org.json.simple.JSONValue;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class CustomTable {
	public String load(HttpServletRequest request, LinkedHashMap<String, Object> parametro, ModelMap model, RestTemplate restTemplate, LinkedHashMap linkedHashMap) throws Exception{
		
		
		// ID_ESQUEMA, ID_COMPONENTE and ACCION must be present, since toString is called on them
		// directly; DESCRIPCION may be missing and then stays null.
		String esquema = linkedHashMap.get("ID_ESQUEMA").toString();
		String idcomponente = linkedHashMap.get("ID_COMPONENTE").toString();
		String accion = linkedHashMap.get("ACCION").toString();
		String descripcion = Objects.toString(linkedHashMap.get("DESCRIPCION"), null);
		
		// A non-null model selects the HTML path, which returns null; a null model selects the
		// JSON path, which returns a string.
		if(model != null){
			
			parametro.put("ID_COMPONENTE", idcomponente);
			parametro.put("ID_ESQUEMA", esquema);
			
			
			// The value under key "28" must be present; it is passed to listadoRevisiones to pick
			// the revision entries.
			String codigoRequerimiento = parametro.get("28").toString();
			
			// Each row is a LinkedHashMap, so its key order is the column order used below.
			List<LinkedHashMap<String,Object>> list = new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametro, model, request);
			
			CustomBeanFactory component = new CustomBeanFactory();
			component.setList(list);
			
			new ControllerSessionComponent().controlParam(request,idcomponente,component);
			
			LinkedHashMap<String, Object> parametro_params = new LinkedHashMap<String, Object>();
			// The link parameter rows fetched here map a row field (CAMPO) to a URL parameter name
			// (PARAMETRO), and getLinkParam reads them for every link cell.
			parametro_params.put("id_vista", new ControllerSessionComponent().getActiveView(request).getId_vista() );
			parametro_params.put("ID_COMPONENTE", idcomponente);
			List<LinkedHashMap<String,Object>> linkParams = new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENTES_PARAMETERES, parametro_params, model);
					
			ControllerSvn controllerSVN = new ControllerSvn();
			System.out.println("******************+++++++++++++++++");
			List<ControllerSvn.Entry> listEntry = controllerSVN.listadoRevisiones(codigoRequerimiento);
			
			// From here on the table is rendered from the merged list, not the raw service rows.
			list = getUniqueListRevisions(list, listEntry);
							
			String componente =  "<table class='display' id='table_" + idcomponente + "'>";
			if(list != null && !list.isEmpty()){
				String header_component ="", record_component = "", record_list = "";
				// Headers come from the first row only, and the colspan counts all its keys,
				// hidden ones included.
				LinkedHashMap<String, Object> objectHeader = list.get(0);
				header_component += 	"<thead>" + 
										"<tr class='registro row simple_row'><td class='ct' colspan='"+objectHeader.keySet().size()+"'><div class='cabecera_tabla'><span class='titulo_tabla'>"+(descripcion==null?"LISTADO":descripcion)+"</span></div></td></tr>"+
										"<tr>";
				
				/** Obtiene el header de la tabla */
				for (String headName : objectHeader.keySet()){
					// Keys containing _HDT_ get no header, and the same test at the cell loop
					// skips their cells, so headers and cells stay aligned.
					if(headName.contains("_HDT_")){
						continue;
					}
					/** el formato para la cabecera (header) es _HDR_ que es reemplazado por un espacio en blanco " " en el proceso */
					if(headName.contains("_HDR_")){
						// For example "fecha_HDR_alta" becomes "FECHA ALTA".
						headName = headName.toUpperCase().replaceAll("_HDR_", " ");
					}
					if(headName != null){
						// Every key containing ADJUNTO__ is headed ADJUNTOS, which matches the
						// attachment branch in the cell loop.
						if(headName.contains("ADJUNTO__")){
							headName = "ADJUNTOS";
						}
					}else{
						headName = "";
					}
					// Underscores become spaces, so "NRO_DOC" is shown as "NRO DOC".
					header_component +=  "<th>"+headName.trim().toUpperCase().replaceAll("_", " ")+"</th>";
				}
				header_component += "</tr>" +
									"</thead>";
				
				/** Obtiene los links de la tabla */
				LinkedHashMap<String, Object> links = getLinksParam(accion);
				
				/** Iteracion para el registro de la tabla*/
				for (LinkedHashMap<String, Object> objectRecord : list) {
					
					record_component = "<tr class='simple_row'>";
					/** Iteracion para las columnas de la tabla*/
					for (java.util.Map.Entry<String, Object> objectColumn : objectRecord.entrySet()) {
						if(objectColumn.getKey().contains("_HDT_")){
							continue;
						}
						/** Obtiene columna con link */
						if(links.get(objectColumn.getKey()) != null){
							
							// The query string is rebuilt for each row from that row's own values.
							String params_link = getLinkParam(linkParams,objectRecord);
							
							// A value containing ICO_ in any case is rendered as an image whose
							// class is the raw value.
							boolean isIcon = objectColumn.getValue() != null && objectColumn.getValue().toString().toUpperCase().contains("ICO_");
							record_component += "<td><a " +
												 " href='"+links.get(objectColumn.getKey())+params_link+"'>" +
												  (
														 isIcon?"<img  class="+objectColumn.getValue().toString()+"></img>":(objectColumn.getValue()==null?"":objectColumn.getValue().toString())
												  )+
												  "</a></td>";
							continue;
						}
						
						
						
						/** Obtiene columna con adjuntos */
						if(objectColumn.getKey().contains("ADJUNTO__")){
							// The key must have at least three parts, for example "ADJUNTO__5__C9"
							// gives schema "5" and component "C9".
							String[] adjunto = objectColumn.getKey().split("__");
							
							// Removing before putting moves these keys to the end of the map's
							// insertion order; the changed values stay in parametro for later
							// cells and rows.
							parametro.remove("ID_ESQUEMA");
							parametro.remove("ID_COMPONENTE");
							
							parametro.put("PARAM_VALUE", objectColumn.getValue()==null?"":objectColumn.getValue().toString());
							parametro.put("ID_ESQUEMA", adjunto[1]);
							parametro.put("ID_COMPONENTE", adjunto[2]);

							record_component += "<td>"+loadAdjunto(restTemplate, model, parametro)+"</td>";
							continue;
						}
						
						/** Obtiene la columna si tiene valor en NULL en la base de datos entonces lo transformara en blanco*/
						record_component += "<td>"+(objectColumn.getValue()==null?"":objectColumn.getValue().toString())+"</td>";
						
						
					}
					record_component += "</tr>";
					record_list +=	record_component;
				}
				
				componente += 	header_component+
								"<tbody>"+
								record_list +
								"</tbody>";
			}else{
				// An empty or null merged list gives a single message row instead of headers.
				componente += "<tr><td><p class='texto_gris12b'>No se encontraron resultados</p></td></tr>";
			}
			
			componente += "</table>";
			// The same HTML is kept in the model for this response and in the session for later
			// requests.
			model.addAttribute(idcomponente, componente);
			
			System.out.println("================================================================");
			System.out.println(componente);
			System.out.println("================================================================");
			
			request.getSession().setAttribute(idcomponente, componente);
			
		}else{
			// In the JSON path, parametro supplies the URI variables of a GET request.
			LinkedHashMap<String, Object> bean = (LinkedHashMap<String, Object>)restTemplate.getForObject(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, LinkedHashMap.class, parametro);
			LinkedHashMap<String, String> message = (LinkedHashMap<String, String>) bean.get("MESSAGE");
			// Only CODE "0" returns the DATA list as JSON; any other code gives "".
			if(message.get("CODE").toString().compareTo("0") == 0){
				List<LinkedHashMap<String,String>> list = (ArrayList<LinkedHashMap<String, String>>) bean.get("DATA");
				String jsonText = JSONValue.toJSONString(list);
				return jsonText;
			}
			return "";
		}
		return null;
		
	}
	

	
	/**
	 * Combina los objetos registrados en BD con las revisiones del SVN
	 * @param listBD
	 * @param listSVN
	 * @return
	 */
	private List<LinkedHashMap<String,Object>> getUniqueListRevisions(List<LinkedHashMap<String,Object>> listBD, List<ControllerSvn.Entry> listSVN){
		// There are three cases. With DB rows whose first state is "ASI", the rows are merged with
		// the entries. With DB rows in any other state, they are returned unchanged. With no DB
		// rows, each entry becomes a new row.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		
		List<LinkedHashMap<String, Object>> lRevisiones = new ArrayList<LinkedHashMap<String,Object>>();
		
		if(listBD != null && listBD.size() > 0 ){
			LinkedHashMap<String, Object>  firstObject = listBD.get(0);
			// Only the first row's C_HDT_ESTADO decides the case, and it must be present.
			if(firstObject.get("C_HDT_ESTADO").toString().equals("ASI")){
				
				if(listSVN != null){
					// The output follows the order of the entries; a DB row whose C_HDT_OBJETO
					// matches no entry path is dropped.
					for (ControllerSvn.Entry entry : listSVN) {
						String objetoSVN = entry.getPath();
						Long revisionSVN = entry.getRevision();
						boolean encontrado = false;
						
						System.out.println("------------SVN Object :"+objetoSVN+" : R"+revisionSVN); 
						for (LinkedHashMap<String, Object> objetBD : listBD) {
							String objetoBD = objetBD.get("C_HDT_OBJETO").toString();
							Long revisionBD = Long.parseLong(objetBD.get("REVISION").toString());
							System.out.println("-------------------------BD Object :"+objetoBD+" : R"+revisionBD); 
							// Paths are matched exactly; if several DB rows share a path, each
							// adds its own row.
							if(objetoBD.equals(objetoSVN)){
								encontrado = true;
								System.out.println("------------------------- comparando versiones SVN y BD:"+revisionSVN.compareTo(revisionBD)); 
								// Long.compareTo gives 1 only when the entry is newer, so entry
								// R12 against DB R10 builds a new row, while R10 against R10 keeps
								// the DB row.
								if(revisionSVN.compareTo(revisionBD) == 1 ){
									System.out.println("------------------------- obteniendo version del SVN"); 
									
						
									
									LinkedHashMap<String, Object>  newObjetBD = new LinkedHashMap<String, Object>();									
									// Path and author are HTML-escaped in the href and the text;
									// fecha goes into the href in its default string form, while
									// the FECHA column uses dd/MM/yyyy.
									String link = "<a href=\"../SVN/SVNVIEW?path="+escapeHtml(entry.getPath())+
											"&revision="+entry.getRevision()+
											"&fecha="+entry.getFecha()+
											"&autor="+escapeHtml(entry.getAutor())+
											"\" target=\"_blank\" onClick=\"window.open(this.href, this.target,'width=1100,height=700'); return false;\">"+escapeHtml(entry.getPath())+"</a>";
									
									// The built row uses the same keys as a DB row, so it renders
									// in the same columns, and its C_HDT_ keys stay hidden.
									newObjetBD.put("C_HDT_OBJETO", entry.getPath());
									newObjetBD.put("OBJETO", link);
									newObjetBD.put("REVISION", entry.getRevision());
									newObjetBD.put("AUTOR", escapeHtml(entry.getAutor()));
									newObjetBD.put("C_HDT_AMBIENTE", "DESARROLLO");
									newObjetBD.put("FECHA", sdf.format(entry.getFecha()));
									newObjetBD.put("C_HDT_ESTADO", "ASI");
									
									
									
									
									lRevisiones.add(newObjetBD);
								}else{
									System.out.println("------------------------- obteniendo version de BD"); 
									lRevisiones.add(objetBD); 
								}
								
								
							}
						}
						// An entry with no DB row of the same path is appended as a new row.
						if(!encontrado){
							System.out.println("------------SVN Object Agregado"); 
							LinkedHashMap<String, Object>  newObjetBD = new LinkedHashMap<String, Object>();
						
							
							String link = "<a href=\"../SVN/SVNVIEW?path="+escapeHtml(entry.getPath())+
									"&revision="+entry.getRevision()+
									"&fecha="+entry.getFecha()+
									"&autor="+escapeHtml(entry.getAutor())+
									"\" target=\"_blank\" onClick=\"window.open(this.href, this.target,'width=1100,height=700'); return false;\">"+escapeHtml(entry.getPath())+"</a>";
							
							newObjetBD.put("C_HDT_OBJETO", entry.getPath());
							newObjetBD.put("OBJETO", link);
							newObjetBD.put("REVISION", entry.getRevision());
							newObjetBD.put("AUTOR", escapeHtml(entry.getAutor()));
							newObjetBD.put("C_HDT_AMBIENTE", "DESARROLLO");
							newObjetBD.put("FECHA", sdf.format(entry.getFecha()));
							newObjetBD.put("C_HDT_ESTADO", "ASI");
							lRevisiones.add(newObjetBD);
						}
					}
				}
			
			
			}else{
				return listBD;
			}
		}else{
			// With no DB rows, every entry becomes a row, and a null entry list gives an empty
			// list.
			if(listSVN != null){
				
				for (ControllerSvn.Entry entry : listSVN) {
					
					LinkedHashMap<String, Object>  newObjetBD = new LinkedHashMap<String, Object>();
					
					
					String link = "<a href=\"../SVN/SVNVIEW?path="+escapeHtml(entry.getPath())+
							"&revision="+entry.getRevision()+
							"&fecha="+entry.getFecha()+
							"&autor="+escapeHtml(entry.getAutor())+
							"\" target=\"_blank\" onClick=\"window.open(this.href, this.target,'width=1100,height=700'); return false;\">"+escapeHtml(entry.getPath())+"</a>";
					
					newObjetBD.put("C_HDT_OBJETO", entry.getPath());
					newObjetBD.put("OBJETO", link);
					newObjetBD.put("REVISION", entry.getRevision());
					newObjetBD.put("AUTOR", escapeHtml(entry.getAutor()));
					newObjetBD.put("C_HDT_AMBIENTE", "DESARROLLO");
					newObjetBD.put("FECHA", sdf.format(entry.getFecha()));
					newObjetBD.put("C_HDT_ESTADO", "ASI");
					lRevisiones.add(newObjetBD);
				}
			}
		}
		return lRevisiones;
	}
	
	/**
	 * A null value stays null, so concatenating it into the HTML yields the text "null".
	 */
	private String escapeHtml(Object value){
		return value == null ? null : HtmlUtils.htmlEscape(value.toString());
	}
	
	/**
	 * Obtiene los links de la tabla
	 * @param accion
	 * @return
	 */
	private LinkedHashMap<String, Object> getLinksParam(String accion){
		LinkedHashMap<String, Object> links = new LinkedHashMap<String, Object>();
		String[] acciones = accion.split(";");
		// Only items that start exactly with "LINK:" are used, and other items between the
		// semicolons are ignored.
		for(int i =0; i < acciones.length; i++){
			/*Obtiene los links a las que tendra la tabla*/
			if(acciones[i].indexOf("LINK:") == 0){
				/*Limpiamos el keyword LINK:, los corchetes y obtenemos el link con sus parametros */
				String[] param_link = acciones[i].replaceAll("LINK:", "").replaceAll("\\[", "").replaceAll("\\]", "").split(":");
				// "LINK:[NOMBRE:ver.htm]" maps NOMBRE to "ver.htm", and
				// "LINK:[COL:javascript:ver()]" maps COL to "javascript:ver()"; any parts after
				// the third are dropped.
				links.put(param_link[0], param_link[1].equals("javascript")?param_link[1]+":"+param_link[2]:param_link[1]);
			}
		}
		return links;
	}
	
	/**
	 * Obtiene los parametros URL para el link de la tabla
	 * @param params
	 * @param objectRecord
	 * @return
	 */
	private String getLinkParam(List<LinkedHashMap<String, Object>> params, LinkedHashMap<String, Object> objectRecord) throws UnsupportedEncodingException{
		// Fields whose row value is null are skipped. With CAMPO ID to PARAMETRO id and TIPO to t,
		// the row {ID:7, TIPO:"a b"} gives "?id=7&t=a+b", and "" when no field has a value.
		String link = "";
		String params_link = "";
		boolean firstParam = true;
		for (LinkedHashMap<String, Object> param : params) {
			if(objectRecord.get(param.get("CAMPO")) != null){
				params_link = param.get("PARAMETRO").toString()+"="+URLEncoder.encode(objectRecord.get(param.get("CAMPO").toString()).toString(), "UTF-8");
				if(firstParam){
					link = "?"+params_link;
					firstParam = false;
					continue;
				}
				link += "&"+params_link;
			}
		}
		return link;		
	}
	
	/**
	 * This reads attachment rows with whatever PARAM_VALUE, ID_ESQUEMA and ID_COMPONENTE the
	 * caller put in parametro, and renders one table row per attachment; a null list gives an
	 * empty table.
	 */
	public String loadAdjunto(RestTemplate restTemplate, ModelMap model, LinkedHashMap<String, Object> parametro) throws Exception {
		
		String component = "";
		
		
		List<LinkedHashMap<String,Object>> list = new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametro, model);
		

		component = "<TABLE id='dataTable'>";
		
		
		if(list != null){
			for (LinkedHashMap<String, Object> params : list) {
				
				// EXTENSION, NOMBRE, ADJUNTO and SECUENCIA must be present in every row; the
				// upper-cased extension is the key for the MIME type in CONTENT_TYPE.
				String fileExtension = params.get("EXTENSION").toString().toUpperCase();
				String fileName = params.get("NOMBRE").toString();
				String value = params.get("ADJUNTO").toString();
				// The component id plus the sequence, for example "C9_3", names each attachment
				// link.
				String nameComponent = parametro.get("ID_COMPONENTE")+"_"+params.get("SECUENCIA").toString();
				
				
				System.out.println("fileExtension"+fileExtension+"content:"+Constants.CONTENT_TYPE.get(fileExtension));		      
				// ADJUNTO is placed in a data URI as the base64 content, so the file opens
				// straight from the page.
				component +=   "<TR class='simple_row'>"+
							   "<TD><a href='#' onclick='remover()'>Eliminar</a></TD>"+
							   "<TD>"+
							   "<a "+
							   " href='data: "+Constants.CONTENT_TYPE.get(fileExtension)+";base64,"+escapeHtml(value)+"' "+
							   "name='"+escapeHtml(nameComponent)+"' "+
							   "id='"+escapeHtml(nameComponent)+"' "+
							   "target='_blank' >"+
							   escapeHtml(fileName)+"."+escapeHtml(fileExtension)+"</a>" +
							   "</TD></TR>";
			}
		}
	

		component +="</TABLE>"; 
		
		return component;
	}

}
