/*
 * Exposes browser-callable methods through DWR under the proxy name "dwrService", plus one Spring
 * POST endpoint for file uploads. Each sendAjax variant turns its parameters into an ordered map
 * keyed "ajax0", "ajax1" and so on, passes it with the injected RestTemplate to
 * GeneralConsumer.load, and returns the model's "redirect" entry as a string. Files posted to
 * /file build up in the HTTP session under "ladjuntos". The varargs sendAjax takes and empties
 * that list and sends it as "listAdjunto". In every sendAjax variant, any exception is printed and
 * an empty string is returned.
 */
package org.com.dm.web.dwr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.com.dm.bean.UploadedFile;
import org.com.dm.json.GeneralConsumer;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.annotations.RemoteMethod;
import org.directwebremoting.annotations.RemoteProxy;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@RemoteProxy(name="dwrService")
@Controller
public class ControllerDWR{

	/**
	 * The single injected client is shared by all calls and handed to GeneralConsumer on each
	 * request.
	 */
	@Autowired
	private RestTemplate restTemplate;
	
	@RemoteMethod
	public String sendAjax(String params){
		try{
			LinkedHashMap<String,Object> variablesMap = new LinkedHashMap<String, Object>();
			
			int contador=0;
			// Without a limit, split drops trailing empty strings, so "a,,b," yields ajax0="a",
			// ajax1="", ajax2="b".
			for (String par : params.split(",")) {
				variablesMap.put("ajax"+contador,par);
				contador++;
			}
			

			ModelMap model = new ModelMap();
			new GeneralConsumer().load(model, restTemplate, null, variablesMap);
			// If load puts no "redirect" into the model, the resulting NullPointerException is
			// caught below and "" is returned.
			return model.get("redirect").toString();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	
	@RemoteMethod
	public String sendAjaxFullParameters(String params){
		try{
			LinkedHashMap<String,Object> variablesMap = new LinkedHashMap<String, Object>();
			
			int contador=0;
			// The -1 limit keeps trailing empty strings, so "a,b," yields ajax0="a", ajax1="b",
			// ajax2="".
			for (String par : params.split(",",-1)) {
				variablesMap.put("ajax"+contador,par);
				contador++;
			}
			

			ModelMap model = new ModelMap();
			new GeneralConsumer().load(model, restTemplate, null, variablesMap);
			return model.get("redirect").toString();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	@RemoteMethod
	public String sendAjax(String ...params){
		try{
			LinkedHashMap<String,Object> variablesMap = new LinkedHashMap<String, Object>();
			
			int contador=0;
			for (String par : params) {
				variablesMap.put("ajax"+contador,par);
				contador++;
			}
			

			ModelMap model = new ModelMap();
			
			// The session list is read and then set to null straight away, so each batch of
			// uploads is sent at most once, whatever load does next.
			List<UploadedFile> uploadedFiles = (List<UploadedFile>)this.getSession().getAttribute("ladjuntos");
			this.getSession().setAttribute("ladjuntos", null);
			
			// An empty or absent list adds no "listAdjunto" key at all.
			if(uploadedFiles != null && uploadedFiles.size() > 0){
				System.out.println("Adiciona Adjuntos");
				variablesMap.put("listAdjunto", uploadedFiles);
			}
			
			
			new GeneralConsumer().load(model, restTemplate, null, variablesMap);
			return model.get("redirect").toString();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	@RemoteMethod
	public String sendAjax(String params, InputStream ...inputStream){
		try{
			
			// Each stream is handed to the SAVE components as an attachment, as the uploaded files are.
			List<UploadedFile> uploadedFiles = new ArrayList<UploadedFile>();
			for(int i=0; i < inputStream.length; i++){
				// available() is only an estimate; the size stored comes from the bytes actually
				// copied.
				System.out.println("File size "+i+"::::"+inputStream[i].available());
				byte[] bytes = StreamUtils.copyToByteArray(inputStream[i]);
				// Streams are named by position, giving "adjunto0", "adjunto1" and so on.
				uploadedFiles.add(new UploadedFile("adjunto" + i, bytes.length, bytes));
			}
			
			LinkedHashMap<String,Object> variablesMap = new LinkedHashMap<String, Object>();
			
			int contador=0;
			for (String par : params.split(",")) {
				variablesMap.put("ajax"+contador,par);
				contador++;
			}
			// Unlike the varargs overload, this puts "listAdjunto" even when no streams were
			// given, as an empty list.
			variablesMap.put("listAdjunto", uploadedFiles);

			ModelMap model = new ModelMap();
			new GeneralConsumer().load(model, restTemplate, null, variablesMap);
			return model.get("redirect").toString();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	 @RequestMapping(value = "/file", method = RequestMethod.POST)
	 	@ResponseBody
	    public List<UploadedFile> upload(@RequestParam("file") MultipartFile file,HttpServletRequest request) {
	      
		 List<UploadedFile> uploaded = new ArrayList<UploadedFile>();
		 List<UploadedFile> uploadedFiles = new ArrayList<UploadedFile>();
		 try{
			 // Reusing the list already in the session makes repeated uploads accumulate until
			 // sendAjax or clear resets it.
			 if (request.getSession().getAttribute("ladjuntos") != null) 
			 {
				 uploadedFiles = (List<UploadedFile>)request.getSession().getAttribute("ladjuntos");
		         
		     }
			 
			 // The URL-form entry is only returned to the client; the byte-form entry below is the
			 // one kept in the session.
			 UploadedFile u = new UploadedFile(file.getOriginalFilename(), (int) file.getSize(),"http://localhost:8081/spring-fileupload-tutorial/resources/" + file.getOriginalFilename());
			 UploadedFile f = new UploadedFile(file.getOriginalFilename(), (int) file.getSize(),file.getBytes());
			 uploaded.add(u);
			 
			 uploadedFiles.add(f);
			 System.out.println("tam:"+uploadedFiles.size());
			 request.getSession().setAttribute("ladjuntos", uploadedFiles);
			 
	         return uploaded;
		 }catch(Exception e){
			 e.printStackTrace();
			 // Rethrowing unchecked lets the failure reach Spring's error handling instead of
			 // returning a partial list.
			 throw new IllegalStateException(e);
		 }
		 
	    }
	 
	 @RemoteMethod
		public void clear(){
		    System.out.println("Limpiando..");
		    List<UploadedFile> uploadedFiles = new ArrayList<UploadedFile>();
		    // Stores an empty list rather than removing the attribute; the varargs sendAjax treats
		    // both cases the same way.
		    this.getSession().setAttribute("ladjuntos", uploadedFiles);
			
		}
	 
	 public HttpSession getSession(){
	    	// WebContextFactory only provides a context during a DWR call, so this works only
	    	// inside the remote methods.
	    	WebContext ctx = WebContextFactory.get();
	    	return ctx.getHttpServletRequest().getSession();
	    }

}
