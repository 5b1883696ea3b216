/*
 * Produces a downloadable JasperReports document for a request, along one of two routes that load
 * picks. createReport fills a .jrxml template through TemplateFileReport, using the session view
 * components, a logo path and optionally one table component. fill loads a compiled .jasper file,
 * passes every request parameter to it as a report parameter, and uses a table component's bean
 * collection as the data source. Both routes keep the report file inside resources/reports under
 * the web app's real path by means of isInsideFolder. They then export according to the format
 * parameter straight to the response stream, setting the content type and attachment filename
 * first.
 */
package org.com.dm.report;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;

import org.com.dm.bean.Vista;
import org.com.dm.table.CustomBeanFactory;
import org.com.dm.util.Constants;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.ui.ModelMap;

public class ReportController {

	/**
	 * Dispatches on formatTable, which is read case-insensitively and defaults to "N" when absent:
	 * "S" or "s" goes to fill and any other value goes to createReport. Either route writes the
	 * report to the response itself. A null request does nothing, and the redirect attribute is
	 * then not set.
	 */
	@SuppressWarnings("unchecked")
	public void load( String path, ModelMap model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (request != null) {
			String formatTable = request.getParameter("formatTable") == null?"N":request.getParameter("formatTable").toUpperCase(); //N | S
			 
			 if(formatTable.equals("S")){
			 fill(path, model, request, response);
			 }else{
			 createReport(path, request, response);
			 }
			  // A failure on either path throws before this line.
			  model.addAttribute("redirect", "print");
		}
	}

	/**Sin tener que llenar de una fuente de datos herede la maquina virtual
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */

	protected void createReport(String path, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			// The base folder is the app's real path plus resources, and templates live in its
			// reports subfolder.
			String rutaFull = request.getSession().getServletContext().getRealPath("");
			rutaFull = rutaFull + File.separator + "resources" + File.separator;
			Map<String, Object> parameters = new HashMap<String, Object>();
			// PARAMETROS always carries the components stored under VIEWCOMPONENTS, whatever view
			// is active; only DATA depends on the active view.
			parameters.put("PARAMETROS", new ControllerSessionComponent().getComponentsViewListById(request,"VIEWCOMPONENTS"));
			parameters.put("LOGO", Constants.RUTA_RECURSOS+"/img/logodm.png");
			// DATA is added only when a non-empty table parameter names a component; otherwise the
			// template gets no DATA entry at all.
			if (request.getParameter("table") != null && !request.getParameter("table").equals("")) {
				   Vista vista = new ControllerSessionComponent().getActiveView(request);
				   String clave ="";
				   // Vista values "1", "2" and "3" map to session keys. Any other value leaves the
				   // key empty. A null vista value throws and ends up in the catch below, with
				   // nothing written, and the caller gets the error.
				   if(vista.getVista().compareTo("1")==0)clave="VIEWCOMPONENTS";
				   if(vista.getVista().compareTo("2")==0)clave="VIEWCOMPONENTS2";
				   if(vista.getVista().compareTo("3")==0)clave="VIEWCOMPONENTS3";
				   parameters.put("DATA", new ControllerSessionComponent().getComponentsViewListById(request,clave).getComponentByIdComponente(request.getParameter("table")));
			}
			
			  File templateFile = new File(rutaFull + "reports" + File.separator +path + ".jrxml");
	          // A template that is missing, or that canonicalizes outside reports (for example
	          // path "../other"), is replaced by BLANK. The request still gets a report, and the
	          // download name becomes BLANK plus the chosen extension.
	          if(!templateFile.exists() || !isInsideFolder(new File(rutaFull + "reports"), templateFile)){
	        	  path="BLANK";
	          }
	          
			// Parameters, template path and format are set before executeReport, and the filled
			// JasperPrint is fetched after it.
			TemplateFileReport jasperReports = new TemplateFileReport();
			jasperReports.setParams(parameters);
			jasperReports.setRutaFull(rutaFull + "reports/" + path + ".jrxml");
			jasperReports.setTypeReport(request.getParameter("format"));
			jasperReports.executeReport();

			JasperPrint jasperPrint = jasperReports.getJasperPrint();

		
				// In each branch the headers are set before any bytes go to this stream, because
				// once the response commits, later content type and disposition changes no longer
				// apply.
				OutputStream outputStream = response.getOutputStream();

					// Format must be exactly PDF, XLS, CSV, HTML or DOC, and the match is
					// case-sensitive. Other values leave the response empty with no content type.
					// A null format throws here, and the catch below passes it on.
					if (request.getParameter("format").equals("PDF")) {

						response.setContentType("application/pdf");
						
						response.setHeader("Content-Disposition",
								"attachment;filename=" + path + ".pdf");

						// PDF uses the JasperExportManager shortcut. The other formats configure
						// an exporter with JASPER_PRINT and OUTPUT_STREAM and then call
						// exportReport.
						JasperExportManager.exportReportToPdfStream(jasperPrint,
								outputStream);
					} else if (request.getParameter("format").equals("XLS")) {

						response.setContentType("application/xls");
						response.setHeader("Content-Disposition",
								"attachment;filename=" + path + ".xls");

						JRXlsExporter exporterXLS = new JRXlsExporter();

						exporterXLS.setParameter(JRExporterParameter.JASPER_PRINT,
								jasperPrint);
						exporterXLS.setParameter(JRExporterParameter.OUTPUT_STREAM,
								outputStream);

						exporterXLS.exportReport();
					}

					else if (request.getParameter("format").equals("CSV")) {

						response.setContentType("text/csv");
						response.setHeader("Content-Disposition",
								"attachment;filename=" + path + ".csv");

						JRCsvExporter exporterCsv = new JRCsvExporter();

						exporterCsv.setParameter(JRExporterParameter.JASPER_PRINT,
								jasperPrint);
						exporterCsv.setParameter(JRExporterParameter.OUTPUT_STREAM,
								outputStream);

						exporterCsv.exportReport();
					}

					else if (request.getParameter("format").equals("HTML")) {

						response.setContentType("application/html");
						response.setHeader("Content-Disposition",
								"attachment;filename=" + path + ".html");

						JRHtmlExporter exporterHtml = new JRHtmlExporter();

						exporterHtml.setParameter(JRExporterParameter.JASPER_PRINT,
								jasperPrint);
						exporterHtml.setParameter(JRExporterParameter.OUTPUT_STREAM,
								outputStream);

						exporterHtml.exportReport();
					}

					else if (request.getParameter("format").equals("DOC")) {

						response.setContentType("application/msword");
						response.setHeader("Content-Disposition",
								"attachment;filename=" + path + ".doc");

						// A DOC request receives DOCX exporter output under a .doc filename with
						// the msword content type.
						JRDocxExporter exporterDoc = new JRDocxExporter();

						exporterDoc.setParameter(JRExporterParameter.JASPER_PRINT,
								jasperPrint);
						exporterDoc.setParameter(JRExporterParameter.OUTPUT_STREAM,
								outputStream);

						exporterDoc.exportReport();
					}

			

		} catch (Exception ex) {
			// The caller gets the error; the response may already be partly written.
			throw new ServletException(ex);
		}
	}
	
	
	/**Obtiene de parametros de la session y tambien del REQUEST 
	 * @param response
	 */
		public void fill (String path,ModelMap model, HttpServletRequest request,
			HttpServletResponse response) throws ServletException{
		try {
			String rutaFull = request.getSession().getServletContext().getRealPath("");
			rutaFull = rutaFull + File.separator + "resources" + File.separator;
			// Timing starts before the parameters are copied, so the printed fill time also covers
			// the session lookups and the loading of table data.
			long start = System.currentTimeMillis();


			Collection collectionComponente = null;
			// Every request parameter, including format, table and formatTable, becomes a report
			// parameter of the same name.
			Map map = request.getParameterMap();
			Map<String,Object> parameters = new HashMap<String,Object>();
			for(Object key:map.keySet()){
				String keyStr = (String)key;
				String[]  value = (String[])map.get(keyStr);
				// ?a=x gives "x" and ?a=x&a=y gives "x, y".
				parameters.put(keyStr,String.join(", ", value));
			}
			// These are put after the copy loop so that PARAMETROS and LOGO override request
			// parameters with those names; moving them earlier would let a request parameter named
			// LOGO replace the logo path.
			parameters.put("PARAMETROS", new ControllerSessionComponent().getComponentsViewListById(request,"VIEWCOMPONENTS"));
			parameters.put("LOGO", Constants.RUTA_RECURSOS+"/img/logodm.png");
			// Without a non-empty table parameter, collectionComponente stays null and the data
			// source below is built on that null.
			if (request.getParameter("table") != null && !request.getParameter("table").equals("")) {
				   Vista vista = new ControllerSessionComponent().getActiveView(request); //Otener la vista activa
				   String clave ="";
				   // Same view-to-key mapping as createReport: only "1", "2" and "3" set a key.
				   if(vista.getVista().compareTo("1")==0)clave="VIEWCOMPONENTS";
				   if(vista.getVista().compareTo("2")==0)clave="VIEWCOMPONENTS2";
				   if(vista.getVista().compareTo("3")==0)clave="VIEWCOMPONENTS3";
				   // The component's value must be a CustomBeanFactory; any other type throws
				   // ClassCastException, which the catch below wraps.
				   CustomBeanFactory data = (CustomBeanFactory) new ControllerSessionComponent().getComponentsViewListById(request,clave).getComponentByIdComponente(request.getParameter("table")).getValue();
				   collectionComponente = data.getBeanCollectionArray();
			}

			// Only containment in reports is checked here, not existence. A missing .jasper file
			// fails inside fillReport rather than switching to BLANK as createReport does.
			File reportFile = new File(rutaFull + "reports"+ File.separator + path + ".jasper");
			if (!isInsideFolder(new File(rutaFull + "reports"), reportFile)) {
				throw new IOException("Report not found in reports folder: " + path);
			}

			// Fills the compiled report named by the same path string that was checked above.
			JasperPrint jp = JasperFillManager.fillReport(
					rutaFull + "reports"+ File.separator + path + ".jasper",
					parameters,
					new JRBeanCollectionDataSource(collectionComponente));
					
			// The elapsed milliseconds go to standard error before any export starts.
			System.err.println("Filling time : " + (System.currentTimeMillis() - start));

			OutputStream outputStream = response.getOutputStream();

			// Format dispatch follows createReport: exact, case-sensitive names, no output for
			// other values, and an exception when format is missing.
			if (request.getParameter("format").equals("PDF")) {

				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition","attachment;filename=" + path + ".pdf");
				JasperExportManager.exportReportToPdfStream(jp,outputStream);
				

			} else if (request.getParameter("format").equals("XLS")) {
				response.setContentType("application/xls");
				response.setHeader("Content-Disposition","attachment;filename=" + path + ".xls");
 
				JRXlsExporter exporterXLS = new JRXlsExporter();

				exporterXLS.setParameter(JRExporterParameter.JASPER_PRINT, jp);
				exporterXLS.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);

				exporterXLS.exportReport();
			
				
			}

			else if (request.getParameter("format").equals("CSV")) {

				response.setContentType("text/csv");
				response.setHeader("Content-Disposition","attachment;filename=" + path + ".csv");

				JRCsvExporter exporterCsv = new JRCsvExporter();

				exporterCsv.setParameter(JRExporterParameter.JASPER_PRINT,jp);
				exporterCsv.setParameter(JRExporterParameter.OUTPUT_STREAM,outputStream);

				exporterCsv.exportReport();
				
			}

			else if (request.getParameter("format").equals("HTML")) {

				response.setContentType("application/html");
				response.setHeader("Content-Disposition","attachment;filename=" + path + ".html");

				JRHtmlExporter exporterHtml = new JRHtmlExporter();

				exporterHtml.setParameter(JRExporterParameter.JASPER_PRINT,jp);
				exporterHtml.setParameter(JRExporterParameter.OUTPUT_STREAM,outputStream);

				exporterHtml.exportReport();
				
			}

			else if (request.getParameter("format").equals("DOC")) {

				response.setContentType("application/msword");
				response.setHeader("Content-Disposition","attachment;filename=" + path + ".doc");

				JRDocxExporter exporterDoc = new JRDocxExporter();

				exporterDoc.setParameter(JRExporterParameter.JASPER_PRINT,jp);
				exporterDoc.setParameter(JRExporterParameter.OUTPUT_STREAM,outputStream);

				exporterDoc.exportReport();
				
			}
		

		} catch (Exception e) {
			// The caller gets the error; the response may already be partly written.
			throw new ServletException(e);
		}
	}

	/**
	 * Canonical paths drop "." and ".." segments before the prefix test. The trailing separator
	 * stops a sibling folder from passing: with base /app/resources/reports, the file
	 * /app/resources/reportsOld/a.jasper does not start with "/app/resources/reports/", so the
	 * result is false. A path equal to the base itself also gives false.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
}
