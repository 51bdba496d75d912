// Stand-in for the app's message server, which can't be had here: a small Socket.IO server.
// A client connects as ?user=NAME; a `sendMsg` {to} from any client is delivered as `receivemsg`
// to every socket of user `to`, and the acknowledgement tells how many sockets that was.
// Usage: node stubs/message-server.js [port]   (default 3000; 0 picks a free port)
const http = require('http');
const { Server } = require('socket.io');

const httpServer = http.createServer();
const io = new Server(httpServer);
io.on('connection', (socket) => {
    socket.join(String(socket.handshake.query.user));
    socket.on('sendMsg', async (msg, ack) => {
        const to = io.in(String(msg.to));
        const sockets = await to.fetchSockets();
        to.emit('receivemsg', msg);
        if (typeof ack === 'function') ack(sockets.length);
    });
});
httpServer.listen(Number(process.argv[2] || 3000), 'localhost', () => {
    console.log('listening on ' + httpServer.address().port);
});
