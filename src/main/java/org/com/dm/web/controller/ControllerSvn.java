/*
 * Lists and reads files in the Subversion repository at Constants.SVN_URL for a requirement code.
 * listadoRevisiones scans the whole commit log and keeps, per changed path, the newest commit
 * whose message contains the code. svnView, reached over HTTP, returns one file's text at a given
 * revision. Both open a fresh session through repository() and close it in a finally block, so no
 * connection is shared between calls.
 */
package org.com.dm.web.controller;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.com.dm.util.Constants;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Revisiones del repositorio SVN (Constants.SVN_URL) asociadas a un requerimiento.
 */
@Controller
public class ControllerSvn {

	static {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	/**
	 * Objetos modificados en los commits cuyo mensaje contiene el codigo del requerimiento, cada uno
	 * una vez, en su ultima revision.
	 */
	public List<Entry> listadoRevisiones(String codigoRequerimiento) throws Exception {
		// Keyed by path, so a later commit replaces the value for a path already seen while the
		// key keeps its first-seen position.
		LinkedHashMap<String, Entry> objetos = new LinkedHashMap<String, Entry>();
		// Each call gets its own session; the finally block below is the only place it is closed.
		SVNRepository repository = repository();
		try {
			// Walks every revision from 0 to HEAD (-1) over the root path, with changed paths
			// filled in; SVNKit returns the entries in ascending revision order, which is what
			// lets later puts win.
			@SuppressWarnings("unchecked")
			Collection<SVNLogEntry> log = repository.log(new String[] { "" }, null, 0, -1, true, false);
			for (SVNLogEntry logEntry : log) {
				// Commits with no message are skipped, and the match is a plain case-sensitive
				// substring test on the message.
				if (logEntry.getMessage() == null || !logEntry.getMessage().contains(codigoRequerimiento)) {
					continue;
				}
				// Example: r1 changes A and r3 changes A again, both under REQ-1, so A ends as
				// revision 3; a path that appears only under REQ-2 never gets a key.
				for (SVNLogEntryPath path : logEntry.getChangedPaths().values()) {
					objetos.put(path.getPath(), new Entry(path.getPath(), logEntry.getRevision(), logEntry.getDate(),
							logEntry.getAuthor()));
				}
			}
		} finally {
			// Runs even when the log call throws, so a failed read does not leave the session
			// open.
			repository.closeSession();
		}
		// The copy keeps the map's first-seen path order, e.g. A then C, with each path carrying
		// its latest matching revision.
		return new ArrayList<Entry>(objetos.values());
	}

	/** Texto del archivo en la revision indicada (enlace SVNVIEW de CustomTable). */
	@RequestMapping(value = "/SVN/SVNVIEW", produces = "text/plain;charset=UTF-8")
	@ResponseBody
	public String svnView(@RequestParam("path") String path, @RequestParam("revision") long revision)
			throws Exception {
		SVNRepository repository = repository();
		try {
			ByteArrayOutputStream contenido = new ByteArrayOutputStream();
			// Writes the file's bytes at that exact revision into the buffer; the file's
			// properties are not requested.
			repository.getFile(path, revision, null, contenido);
			// Bytes are decoded as UTF-8, which matches the charset declared in the produced
			// content type.
			return contenido.toString("UTF-8");
		} finally {
			repository.closeSession();
		}
	}

	/**
	 * Builds an unopened repository handle with Constants' user and password; the caller must call
	 * closeSession on it.
	 */
	private SVNRepository repository() throws Exception {
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(Constants.SVN_URL));
		repository.setAuthenticationManager(
				SVNWCUtil.createDefaultAuthenticationManager(Constants.SVN_USER, Constants.SVN_PASSWORD.toCharArray()));
		return repository;
	}

	/**
	 * Immutable row for one path: the revision, date and author of the last matching commit that
	 * touched it.
	 */
	public static class Entry {
		private final String path;
		private final Long revision;
		private final Date fecha;
		private final String autor;

		public Entry(String path, Long revision, Date fecha, String autor) {
			this.path = path;
			this.revision = revision;
			this.fecha = fecha;
			this.autor = autor;
		}

		public String getPath() {
			return path;
		}

		public Long getRevision() {
			return revision;
		}

		public Date getFecha() {
			return fecha;
		}

		public String getAutor() {
			return autor;
		}
	}
}
