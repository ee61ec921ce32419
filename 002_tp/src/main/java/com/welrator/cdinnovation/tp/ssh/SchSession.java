/*
 * Wraps a JSch SSH session to one user@host:port, copying files with the scp protocol and running
 * remote commands over "exec" channels. connect() opens the shared session with a password or an
 * in-memory key pair and sets isConnected. Every transfer and command method checks that flag and
 * opens its own channel on the shared session. Uploads run "scp -t" and downloads run "scp -f",
 * trading acknowledgement bytes through _checkAck. exec() wraps a channel in a java.lang.Process
 * so callers can use stdin, stdout, stderr and the exit code, and close() drops the session so
 * connect() can build a fresh one.
 */
package com.welrator.cdinnovation.tp.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Title:SchSession.java </p>
 * <p>Description: Wrap for ssh (jsch), provide: scp, exec. </p>
 * <p>yes, exec() support stdout/stderr/stdin. </p>
 * 
 */

public class SchSession
{
    /**
     * The single JSch session shared by all channels; set to null after a failed connect and after
     * close().
     */
    private Session jschSession=null;
    private  String user=null;
    private  String host=null;
    /**
     * Read from the system property tp.device.port, falling back to 22; the three-argument
     * constructor overwrites it, so only the two-argument one keeps this value.
     */
    private int port=Integer.getInteger("tp.device.port",22);
    
    /**
     * True only after Session.connect() has succeeded, and cleared by close().
     */
    private boolean isConnected=false;

    /**
     * constructor
     *
     * @param user String
     * @param host String
     * @param port int
     */
    public SchSession(String user,String host,int port)
    {
        this.user=user;
        this.host=host;
        this.port=port;
    }

    /**
     * constructor
     *
     * @param user String
     * @param host String
     */
    public SchSession(String user,String host)
    {
        // The port keeps the value from its field initializer, the tp.device.port system property
        // or 22.
        this.user=user;
        this.host=host;
    }



    /**
     * Private User Interface
     */
    private class _UserInfo
        implements com.jcraft.jsch.UserInfo
    {
        /**
         * The same secret is returned both as the login password and as the key passphrase.
         */
        private String password;

        protected _UserInfo(String password)
        {
            this.password=password;
        }

        public String getPassphrase()
        {
            return this.password;
        }

        public String getPassword()
        {
            return this.password;
        }

        /**
         * Returning true lets JSch go on to call getPassword() without any user interaction.
         */
        public boolean promptPassword(String message)
        {
            return true;
        }

        public boolean promptPassphrase(String message)
        {
            return true;
        }

        /**
         * Any yes/no question JSch asks during connect, such as accepting a host key, is answered
         * yes.
         */
        public boolean promptYesNo(String message)
        {
            return true;
        }

        /**
         * Messages from the server are dropped.
         */
        public void showMessage(String message)
        {
        }
    }


    /**
     * ssh remote login
     *
     * @param password String
     * @return boolean
     */
    public boolean connect(String password)
    {
        // A second call on a live session returns true without reconnecting, and the new password
        // is ignored.
        if (isConnected) return true;

        if (jschSession==null)
        {
            JSch jsch=new JSch();

            try
            {
                // getSession only builds the session object; the network login happens later in
                // connect().
                jschSession=jsch.getSession(this.user,this.host,this.port);
            }
            catch (JSchException ex)
            {
                ex.printStackTrace();
                jschSession=null;
                return false;
            }
        }

        // A new _UserInfo is attached on each attempt, so the password given to this call is the
        // one used.
        jschSession.setUserInfo(new _UserInfo(password));
        try
        {
            jschSession.connect();
        }
        catch (JSchException ex1)
        {
            ex1.printStackTrace();
            // The half-opened session is disconnected and dropped, so the next connect() starts
            // from a new JSch instance.
            jschSession.disconnect();
            jschSession=null;
            return false;
        }

        isConnected=true;
        return true;
    }


    /**
     * ssh remote login using key or password
     *
     * @param pri_key byte[]
     * @param pub_key byte[]
     * @param password String
     * @return boolean
     */
    public boolean connect(byte[] pri_key,byte[] pub_key,String password)
    {
        // A call on a live session returns true at once, and the keys passed in are not used.
        if (isConnected) return true;

        if (jschSession==null)
        {
            JSch jsch=new JSch();

            try
            {
                // The key arrays are cloned before they reach JSch, so JSch works on copies of the
                // caller's arrays.
                pri_key=(null==pri_key?null:pri_key.clone());
                pub_key=(null==pub_key?null:pub_key.clone());

                // Registers the key pair under the name "tpctrl" with no passphrase argument. A
                // key passphrase, if needed, is asked through _UserInfo, which answers with the
                // password argument.
                jsch.addIdentity("tpctrl",pri_key,pub_key,null);
                jschSession=jsch.getSession(this.user,this.host,this.port);
            }
            catch (JSchException ex)
            {
                ex.printStackTrace();
                jschSession=null;
                return false;
            }
        }

        // The password still goes to _UserInfo, so login can use the key, the password, or the
        // password as the key passphrase.
        jschSession.setUserInfo(new _UserInfo(password));
        try
        {
            jschSession.connect();
        }
        catch (JSchException ex1)
        {
            ex1.printStackTrace();
            jschSession.disconnect();
            jschSession=null;
            return false;
        }

        isConnected=true;
        return true;
    }

    /**
     * check the connection
     *
     * @return boolean
     */
    synchronized public boolean isConnected()
    {
        // Both the flag and a non-null session are required.
        return isConnected&&jschSession!=null;
    }

    /**
     * disconnect
     */
    synchronized public void close()
    {
        // Does nothing when not connected. Afterwards jschSession is null, so the next connect()
        // creates a new session.
        if (isConnected)
        {
            jschSession.disconnect();
            jschSession=null;
            isConnected=false;
        }
    }


    /**
     * Reads one scp status byte. 0 is returned and -1 throws. For 1 or 2, the message up to and
     * including '\n' is read and thrown as an IOException. Any other byte is returned unchanged,
     * which is how readFile receives the leading 'C' of a file header. For example, a reply of
     * byte 1 followed by "no such file\n" throws "Remote 'scp' Error: no such file" with its
     * trailing newline.
     */
    private final int _checkAck(InputStream in) throws java.io.IOException
    {
        int b=in.read();
        // b may be 0 for success,
        //          1 for error,
        //          2 for fatal error,
        //          -1
        if (b==0) return b;
        if (b==-1) throw new IOException("Remote 'scp' Error: process returns -1!");

        if (b==1||b==2)
        {
            // for error message
            StringBuffer sb=new StringBuffer();
            int c;
            do
            {
                c=in.read();
                sb.append((char)c);
            }
            while (c!='\n');
            if (b==1)        // error
                throw new IOException("Remote 'scp' Error: "+sb.toString());
            if (b==2)        // fatal error
                throw new java.io.IOException("Remote 'scp' Fatal Error: "+sb.toString());
        }
        return b;
    }



    /**
     * scp the file to remote host.
     *
     * @param dstfilename String
     * @param srcfile File
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean saveFile(String dstfilename,File srcfile) throws IOException
    {
        // Same upload with no progress callback.
        return saveFile(dstfilename,srcfile,null);
    }

    /**
     * scp the file to remote host.
     *
     * @param dstfilename String
     * @param srcfile File
     * @param handler TransferProgressHandler
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean saveFile(String dstfilename,File srcfile,
                                         TransferProgressHandler handler) throws IOException
    {
        // Checks the flag only, not the session, so it relies on connect() and close() keeping the
        // two in step.
        if (!isConnected) throw new IOException("Not Connected!");

        if (null==dstfilename) throw new NullPointerException("BUG! dst filename == null!");
        dstfilename=dstfilename.trim();
        if (0==dstfilename.length()) throw new NullPointerException("BUG! dst filename ==''!");
        // Each invalid argument is reported as a NullPointerException, even when the cause is an
        // empty name or an unreadable file.
        if (null==srcfile||!srcfile.canRead()||!srcfile.exists()||!srcfile.isFile())
            throw new NullPointerException("BUG! src file is invalid!");

        long size=srcfile.length();
        // orgSize keeps the total while size counts down, so orgSize-size is the number of bytes
        // sent; the first callback reports 0 of orgSize.
        long orgSize=size;

        if (null!=handler) handler.onTransferProgress(orgSize-size,orgSize);

        InputStream srcin=new FileInputStream(srcfile);
        byte[] buffer=new byte[4096];
        // Runs scp in sink mode ("-t") on the remote side, writing to dstfilename.
        String command="scp -p -t "+dstfilename;

        Channel channel;

        try
        {
            channel=jschSession.openChannel("exec");
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            // Failing to open or connect the channel returns false instead of throwing; only
            // protocol and stream errors are thrown.
            return false;
        }
        ((ChannelExec)channel).setCommand(command);

        // The channel's streams are fetched before connect(), so a pipe is ready when the remote
        // scp starts talking.
        OutputStream out=channel.getOutputStream();
        InputStream in=channel.getInputStream();

        try
        {
            channel.connect();
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return false;
        }

        try
        {
            // The remote scp sends a 0 byte when it is ready to receive; anything else is turned
            // into an exception here.
            _checkAck(in);

            // send "C0644 filesize filename", where filename should not include '/'
            command="C0644 "+size+" copyFromBuffer\n";
            // The header gives the mode, the exact byte count and a fixed name, and the remote
            // side acknowledges it before any data is sent.
            out.write(command.getBytes());
            out.flush();

            _checkAck(in);

            // send a content of lfile
            while (size>0)
            {
                // Reads at most the bytes still owed, so exactly size bytes are sent. A 10000-byte
                // file goes as 4096, 4096 and 1808, with progress 4096/10000, 8192/10000 and
                // 10000/10000.
                int cnt=srcin.read(buffer,0,(int)Math.min(size,buffer.length));
                // The local file is shorter than its length() said, for example because it shrank
                // during the copy.
                if (cnt<=0) throw new EOFException("Unexpected EOF!");

                out.write(buffer,0,cnt);
                size-=cnt;
                if (null!=handler) handler.onTransferProgress(orgSize-size,orgSize);
            }
            srcin.close();

            out.flush();
            // A single 0 byte after the data ends the file, and the final _checkAck waits for the
            // remote side to confirm the write.
            out.write(0);
            out.flush();
            _checkAck(in);

            channel.disconnect();
            return true;

        }
        catch (IOException ioe)
        {
            // The channel is closed on any stream or protocol error before the original
            // IOException is rethrown; errors from disconnect itself are ignored.
            try
            { channel.disconnect(); }
            catch (Exception e)
            {}
            
            throw ioe;
        }
    }



    /**
     * save a buffer as a file on remote host.
     *
     * @param dstfilename String
     * @param buffer byte[]
     * @param offset int
     * @param size int
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean saveFile(String dstfilename,byte[] buffer,int offset,int size) throws IOException
    {
        // Same upload with no progress callback.
        return saveFile(dstfilename,buffer,offset,size,null);
    }

    /**
     * save a buffer as a file on remote host.
     *
     * @param dstfilename String
     * @param buffer byte[]
     * @param offset int
     * @param size int
     * @param handler TransferProgressHandler
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean saveFile(String dstfilename,byte[] buffer,int offset,int size,
                                         TransferProgressHandler handler) throws IOException
    {
        if (!isConnected) throw new IOException("Not Connected!");

        if (null==dstfilename) throw new NullPointerException("BUG! filename == null!");
        dstfilename=dstfilename.trim();
        if (0==dstfilename.length()) throw new NullPointerException("BUG! filename ==''!");
        // The range check needs offset >= 0 and offset+size within the array. For example, offset
        // 10 and size 20 on a 25-byte array fails because 30 > 25.
        if (null==buffer||offset<0||offset+size>buffer.length)
            throw new NullPointerException("BUG! Invalid buffer and/or offset,size!");

        // The progress for a buffer upload jumps from 0/size to size/size, since the whole range
        // is written in one call.
        if (null!=handler) handler.onTransferProgress(0,size);

        String command="scp -p -t "+dstfilename;

        Channel channel;

        try
        {
            channel=jschSession.openChannel("exec");
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return false;
        }
        ((ChannelExec)channel).setCommand(command);

        OutputStream out=channel.getOutputStream();
        InputStream in=channel.getInputStream();

        try
        {
            channel.connect();
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return false;
        }

        try
        {
            // Same handshake as the File upload: a ready ack, then the header, then a second ack
            // before the data.
            _checkAck(in);

            // send "C0644 filesize filename", where filename should not include '/'
            command="C0644 "+size+" copyFromBuffer\n";
            out.write(command.getBytes());
            out.flush();

            _checkAck(in);

            // send a content of the memory buffer
            out.write(buffer,offset,size);
            out.flush();
            if (null!=handler) handler.onTransferProgress(size,size);

            // send '\0'
            out.write(0);
            out.flush();
            // Waits for the remote scp to confirm the file after the closing 0 byte.
            _checkAck(in);


            channel.disconnect();
            return true;

        }
        catch (IOException ioe)
        {
            // Closes the channel before passing the error on.
            try
            { channel.disconnect(); }
            catch (Exception e)
            {}
            throw ioe;
        }
    }

    /**
     * save a buffer as a file on remote host.
     *
     * @param dstfilename String
     * @param buffer byte[]
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean saveFile(String dstfilename,byte[] buffer) throws IOException
    {
        // Sends the whole array; a null array throws a NullPointerException here, before any
        // checks run.
        return saveFile(dstfilename,buffer,0,buffer.length);
    }


    /**
     * save a text file on remote host.
     *
     * @param dstfilename String
     * @param textbuf String
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean saveFile(String dstfilename,String textbuf) throws IOException
    {
        // The text is encoded with the platform's default charset.
        return saveFile(dstfilename,textbuf.getBytes());
    }




    /**
     * read a remote file, save as a local file.
     *
     * @param srcfilename String
     * @param dstfile File
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean readFile(String srcfilename,File dstfile) throws IOException
    {
        // Same download with no progress callback.
        return readFile(srcfilename,dstfile,null);
    }



    /**
     * read remote file , save as local file.
     *
     * @param srcfilename String
     * @param dstfile File
     * @param handler TransferProgressHandler
     * @return boolean
     * @throws IOException
     */
    public synchronized boolean readFile(String srcfilename,File dstfile,
                                         TransferProgressHandler handler) throws IOException
    {
        if (!isConnected) throw new IOException("Not Connected!");

        if (null==srcfilename) throw new NullPointerException("BUG! filename == null!");
        srcfilename=srcfilename.trim();
        if (0==srcfilename.length()) throw new NullPointerException("BUG! filename ==''!");
        if (null==dstfile) throw new NullPointerException("BUG! dst file is invalid!");

        // Opening the stream creates or truncates the local file before any remote step takes
        // place.
        FileOutputStream dstf=new FileOutputStream(dstfile);
        byte[] buffer=new byte[4096];

        // exec 'scp -f rfile' remotely
        String command="scp -f "+srcfilename;

        Channel channel;

        try
        {
            channel=jschSession.openChannel("exec");
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            // Returns false if the channel cannot be opened or connected.
            return false;
        }
        ((ChannelExec)channel).setCommand(command);

        // get I/O streams for remote scp
        OutputStream out=channel.getOutputStream();
        InputStream in=channel.getInputStream();

        try
        {
            channel.connect();
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return false;
        }


        try
        {

            // send '\0'
            out.write(0);
            out.flush();

            // read '0644 filesize filename', where filename should not include '/'
            int c=_checkAck(in);
            if (c!='C')
            {
                throw new IOException("Protocol Error!");
            }

            // read '0644 '
            in.skip(4);
            c=in.read();
            if (c!=' ')
            {
                throw new IOException("Protocol Error!");
            }

            int size=0;
            while (true)
            {
                c=in.read();
                if (c==' ')
                {
                    break;
                }
                if (c<'0'||c>'9')
                {
                    throw new IOException("Protocol Error!");
                }
                // Builds the size from decimal digits up to the next space. For "1234 " the value
                // goes 1, 12, 123 and then 1234.
                size=size*10+(c-'0');
            }
            int orgSize=size;

            if (null!=handler) handler.onTransferProgress(orgSize-size,orgSize);

            StringBuffer fn=new StringBuffer();
            // Reads the remote file name up to '\n', which moves the stream past the header line.
            while (true)
            {
                c=in.read();
                if (c=='\n')
                    break;
                fn.append((char)c);
            }

            // send '\0'
            out.write(0);
            out.flush();

            // read a content of lfile
            int toRead;
            while (size>0)
            {
                // Never asks for more than the bytes still owed, so bytes after the content stay
                // in the stream for the following _checkAck.
                if (size<buffer.length) toRead=size;
                else toRead=buffer.length;
                int cnt=in.read(buffer,0,toRead);
                if (cnt<=0) throw new EOFException("Unexpected EOF!");
                dstf.write(buffer,0,cnt);
                size-=cnt;
                if (null!=handler) handler.onTransferProgress(orgSize-size,orgSize);
            }
            dstf.close();
            // After the content the remote side sends a status byte, 0 on success.
            _checkAck(in);

            // send '\0'
            out.write(0);
            out.flush();


            channel.disconnect();
            return true;

        }
        catch (IOException ioe)
        {
            // Closes the channel and rethrows; the local file may be left partly written.
            try
            { channel.disconnect(); }
            catch (Exception e)
            {}
            throw ioe;
        }
    }


    /**
     * read a (small) remote file in memory.
     *
     * @param srcfilename String
     * @param maxsize int
     * @return byte[]
     * @throws IOException
     */
    public synchronized byte[] readSmallFile(String srcfilename,int maxsize) throws IOException
    {
        // Same header exchange as readFile, but the content is collected in memory.
        if (!isConnected) throw new IOException("Not Connected!");

        if (null==srcfilename) throw new NullPointerException("BUG! filename == null!");
        srcfilename=srcfilename.trim();
        if (0==srcfilename.length()) throw new NullPointerException("BUG! filename ==''!");


        // exec 'scp -f rfile' remotely
        String command="scp -f "+srcfilename;

        Channel channel;

        try
        {
            channel=jschSession.openChannel("exec");
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            // Returns null, not false, when the channel cannot be opened or connected.
            return null;
        }
        ((ChannelExec)channel).setCommand(command);

        // get I/O streams for remote scp
        OutputStream out=channel.getOutputStream();
        InputStream in=channel.getInputStream();

        try
        {
            channel.connect();
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return null;
        }


        try
        {

            // send '\0'
            out.write(0);
            out.flush();

            // read '0644 filesize filename', where filename should not include '/'
            int c=_checkAck(in);
            if (c!='C')
            {
                throw new IOException("Protocol Error!");
            }

            // read '0644 '
            in.skip(4);
            c=in.read();
            if (c!=' ')
            {
                throw new IOException("Protocol Error!");
            }

            int size=0;
            while (true)
            {
                c=in.read();
                if (c==' ')
                {
                    break;
                }
                if (c<'0'||c>'9')
                {
                    throw new IOException("Protocol Error!");
                }
                size=size*10+(c-'0');
            }

            // Rejects the file before any content is read. With the default limit of 65535, a
            // header of 70000 bytes throws here.
            if (size>maxsize||size<0)
            {
                throw new IOException("File is too big!!!");
            }


            StringBuffer fn=new StringBuffer();
            while (true)
            {
                c=in.read();

                if (c=='\n')
                    break;
                fn.append((char)c);
            }

            // send '\0'
            out.write(0);
            out.flush();

            // read file into byte[]
            byte[] buffer=new byte[size];
            for (int i=0;i<size;i++)
            {
                c=in.read();
                // A stream that ends before size bytes arrive throws instead of returning a short
                // array.
                if (c<0) throw new EOFException("Unexpected EOF!");
                buffer[i]=(byte)c;
            }


            // Reads the status byte the remote side sends after the content.
            _checkAck(in);

            // send '\0'
            out.write(0);
            out.flush();


            channel.disconnect();
            return buffer;

        }
        catch (IOException ioe)
        {
            try
            { channel.disconnect(); }
            catch (Exception e)
            {}
            // Closes the channel and rethrows the error.
            throw ioe;
        }
    }


    /**
     * read a (small) remote file in memory.
     *
     * @param srcfilename String
     * @return byte[]
     * @throws IOException
     */
    public synchronized byte[] readSmallFile(String srcfilename) throws IOException
    {
        // Limit of 65535 bytes.
        return readSmallFile(srcfilename,65535);    // max 64k;
    }


    /**
     * read a (small) text file and convert it as string.
     *
     * @param srcfilename String
     * @return String
     * @throws IOException
     */
    public synchronized String readSmallTextFile(String srcfilename) throws IOException
    {
        // A null from readSmallFile, meaning the channel failed, is passed through as null.
        byte[] buffer=readSmallFile(srcfilename);
        if (null==buffer) return null;
        // Decodes with the platform's default charset.
        return new String(buffer);
    }




    /**
     * Private Process class for pipe stdin/stdout/stderr.
     */
    private class _Process extends Process
    {
        /**
         * Adapts one exec channel to java.lang.Process. isTerminated and exitValue cache the
         * remote exit status once the channel is finished, and the channel is disconnected at that
         * point.
         */
        private ChannelExec channel;
        private boolean isTerminated=false;
        private int exitValue;
        private InputStream stdout=null;
        private InputStream stderr=null;

        /**
         * constructor
         *
         * @param channel ChannelExec
         */
        protected _Process(ChannelExec channel)
        {
            this.channel=channel;
            try
            {
                // Stdout and stderr are taken in the constructor, which exec() calls before
                // connecting the channel, so no output is missed. If this fails, both getters
                // return null.
                this.stdout=channel.getInputStream();
                this.stderr=channel.getErrStream();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        public OutputStream getOutputStream()
        {
            try
            {
                // Writes go to the remote command's stdin; a new call to the channel is made each
                // time.
                return channel.getOutputStream();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                return null;
            }
        }

        public InputStream getInputStream()
        {
            return stdout;
        }

        public InputStream getErrorStream()
        {
            return stderr;
        }

        /**
         * Polls once a second until the channel is closed or reports EOF, then caches the exit
         * status and disconnects. Later calls return the cached value at once.
         */
        public synchronized int waitFor() throws InterruptedException
        {
            if (isTerminated) return exitValue;

            while (!channel.isClosed()&&!channel.isEOF())
            {
                Thread.sleep(1000);
            }

            isTerminated=true;
            exitValue=channel.getExitStatus();
            channel.disconnect();

            return exitValue;
        }

        /**
         * Follows the Process contract: it returns the status only if the command has finished,
         * and otherwise throws IllegalThreadStateException.
         */
        public synchronized int exitValue()
        {
            if (isTerminated) return exitValue;

            if (channel.isClosed()||channel.isEOF())
            {
                isTerminated=true;
                exitValue=channel.getExitStatus();
                channel.disconnect();
            }
            else
            {
                throw new IllegalThreadStateException("SSH process is not yet terminated!");
            }

            return exitValue;
        }

        /**
         * If the command has finished, this records its status like exitValue(). Otherwise it asks
         * the server to send KILL and disconnects, without setting isTerminated.
         */
        public synchronized void destroy()
        {
            if (isTerminated) return;

            if (channel.isClosed()||channel.isEOF())
            {
                isTerminated=true;
                exitValue=channel.getExitStatus();
                channel.disconnect();
            }
            else
            {
                // try to KILL it !
                try
                {
                    channel.sendSignal("KILL");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                channel.disconnect();
            }
        }
    }



    /**
     * Execute a command (channel type exec)
     *
     * @param command String
     * @return Process
     * @throws IOException
     */
    public synchronized Process exec(String command) throws IOException
    {
        // Returns null if the channel cannot be opened or connected; callers such as execSimple
        // treat null as a failure.
        if (!isConnected) throw new IOException("Not Connected!");

        if (null==command) throw new NullPointerException("command == null");
        command=command.trim();
        // An empty or blank command is reported as a NullPointerException.
        if (0==command.length()) throw new NullPointerException("command == ''");

        ChannelExec channel;

        try
        {
            channel=(ChannelExec)jschSession.openChannel("exec");
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return null;
        }
        channel.setCommand(command);
        // The wrapper is built before connect() so it holds the output streams before the command
        // starts writing.
        _Process proc=new _Process(channel);

        try
        {
            channel.connect();
        }
        catch (JSchException ex)
        {
            ex.printStackTrace();
            return null;
        }

        return proc;
    }
    
  /**
   * 远程执行命令
   * @param cmd String     命令
   * @throws Exception     异常
   */
  public void execSimpleNoWait(String cmd) throws Exception
  {
      // Unlike exec(), this uses the synchronized isConnected(), which also requires a non-null
      // session.
      if(!isConnected())  {
          throw new IOException("Not Connected!");
      }

      if(null==cmd)  {
          throw new NullPointerException("command == null");
      }

      cmd = cmd.trim();
      if(0==cmd.length()) {
          throw new NullPointerException("command == ''");
      }

      // JSch exceptions are not caught here, so they reach the caller directly.
      Channel channel = jschSession.openChannel("exec");
      ((ChannelExec)channel).setCommand("\\"+cmd);

      // The channel is connected and then disconnected at once, without reading any output or
      // waiting for an exit status.
      channel.connect();
      channel.disconnect();
  }



  /**
     * Simple Execute the command synchronously and return the exit code of the process.
     *
     * @param command String
     * @return int
     * @throws IOException
     * @throws InterruptedException
     */
    public int execSimple(String command) throws IOException,InterruptedException
    {
        // A null from exec(), meaning the channel failed, becomes -1.
        Process proc=exec(command);
        if (null==proc) return -1;
        try
        {
            // Blocks until the channel closes or reaches EOF; stdout and stderr are not read.
            return proc.waitFor();
        }
        catch (InterruptedException ie)
        {
            // On interruption the remote command is killed and the interrupt is rethrown.
            proc.destroy();
            throw ie;
        }
    }

    /**
     * Simple Execute the command synchronously and
     * return the exit code of the process and the stdout output in a string.
     *
     * @param command String
     * @param output StringBuffer
     * @return int
     * @throws IOException
     * @throws InterruptedException
     */
    public int execSimple(String command,StringBuffer output) throws IOException,InterruptedException
    {
        // A null from exec() gives -1 and leaves output untouched.
        Process proc=exec(command);
        if (null==proc) return -1;

        InputStream in=proc.getInputStream();
        // Stdout is read to its end before waitFor, so the command is never left waiting on unread
        // output. Each byte is cast straight to a char, which gives correct text only for
        // single-byte characters.
        while (null!=in)
        {
            int c=in.read();
            if (c<0) break;
            output.append((char)c);
        }

        try
        {
            return proc.waitFor();
        }
        catch (InterruptedException ie)
        {
            proc.destroy();
            throw ie;
        }
    }
    
    /**
     * Collects stdout until the channel reports EOF and nothing is left to read. It polls
     * available() without sleeping, and each chunk of up to 1024 bytes is decoded with the default
     * charset.
     */
    private String readChannel(Channel channel,InputStream in) throws IOException
    {
        StringBuffer sb=new StringBuffer();
        byte[] tmp=new byte[1024];
        int count=0;
        while (true)
        {
            while (!channel.isEOF() || in.available()>0)
            {
                while (in.available()>0)
                {
                    int i=in.read(tmp,0,1024);
                    if (i<0) break;
                    sb.append(new String(tmp,0,i));
                }
                count++;
            }
            // The outer loop runs its body only once.
            break;
        }
        return sb.toString();
    }
    
    /**
     * 该模块用于执行CMD命令，需要等待结果
     * @param cmd 要执行的CMD命令
     * @return String返回结果
     * @throws Exception
     */
    public String executeCommandWait(String cmd) throws Exception
    {
        if(!isConnected())  {
            throw new IOException("Not Connected!");
        }
        
        // JSch exceptions from opening or connecting the channel reach the caller, as in
        // execSimpleNoWait.
        Channel channel = jschSession.openChannel("exec");

        ((ChannelExec)channel).setCommand("\\"+cmd);
        // Stdout is taken before connect() so readChannel sees all of it; stderr is not collected.
        InputStream in = channel.getInputStream();

        channel.connect();

        // Blocks until the remote side signals EOF, then returns everything it wrote to stdout.
        String result = this.readChannel(channel, in);
        channel.disconnect();
        return result;
    }
    
}
