// Settings of the backend on this machine; the app's own settings (res/values/strings.xml) point here.
const path = require('path');

const port = Number(process.env.PORT || 1337);
module.exports = {
  port,
  appId: 'tellefen',
  clientKey: 'tellefen-client',
  masterKey: process.env.MASTER_KEY || 'tellefen-master',
  serverURL: `http://127.0.0.1:${port}/parse`,
  uploadURL: `http://127.0.0.1:${port}/upload`,
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/tellefen',
  storageDir: process.env.STORAGE_DIR || path.join(__dirname, 'data', 'storage'),
  mailDir: process.env.MAIL_DIR || path.join(__dirname, 'data', 'mail'),
  signingSecret: process.env.SIGNING_SECRET || 'tellefen-upload-signing',
};
