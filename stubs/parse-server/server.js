// Stand-in for the app's hosted Parse backend: the real parse-server on a local PostgreSQL (see README).
// Push delivery to devices (GCM/FCM) is not here: the push adapter below only records each push, one JSON
// line in run/pushes.log ({alert, installations: [{USN, installationId}]}), for the installations it reaches.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const run = path.join(__dirname, 'run'); // start.sh runs this from there
const port = process.env.PARSE_PORT || 1337;
const masterKey = process.env.PARSE_MASTER_KEY || 'msrit-xerox-master';
const pushLog = path.join(run, 'pushes.log');

// The hosted Parse let a client send pushes: let the app's POST /push through with the master key, and,
// as no installation here has a device token, reach those without one too.
const json = express.json();
function clientPush(req, res, next) {
  if (req.method !== 'POST' || !/\/push\/?$/.test(req.path)) return next();
  req.headers['x-parse-master-key'] = masterKey;
  json(req, res, () => {
    req.body.where = Object.assign({}, req.body.where, { deviceToken: { $ne: '' } });
    next();
  });
}

const pushAdapter = {
  getValidPushTypes: () => ['android'],
  send(body, installations) {
    fs.appendFileSync(pushLog, JSON.stringify({
      alert: body.data && body.data.alert,
      installations: installations.map(i => ({ USN: i.USN, installationId: i.installationId })),
    }) + '\n');
    return Promise.resolve(installations.map(i => ({ transmitted: true, device: { deviceType: i.deviceType } })));
  },
};

ParseServer.startApp({
  appId: 'msrit-xerox',
  clientKey: 'msrit-xerox-client',
  masterKey,
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL: `http://localhost:${port}/parse`,
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:54329/xerox',
  filesAdapter: new FSFilesAdapter(), // files under run/files
  fileUpload: { enableForPublic: true },
  allowClientClassCreation: true,
  push: { adapter: pushAdapter },
  middleware: clientPush,
});
