// Stand-in for the storage buckets behind the upload URLs: a signed PUT stores its body under the
// descriptor's key, and only when the body's MD5 is the one the URL was signed for.
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const config = require('./config');

function sign(key, contentMd5) {
  return crypto.createHmac('sha256', config.signingSecret).update(`${key}\n${contentMd5}`).digest('hex');
}

function filePath(key) {
  return path.join(config.storageDir, key);
}

// A descriptor as the app reads it: the URL and the headers it must send.
function descriptor(key, md5Hex, contentType, acl) {
  const contentMd5 = Buffer.from(md5Hex || '', 'hex').toString('base64');
  return {
    url: `${config.uploadURL}/${key}?signature=${sign(key, contentMd5)}`,
    headers: { 'Content-Type': contentType, 'x-amz-acl': acl, 'Content-MD5': contentMd5 },
  };
}

function handlePut(req, res) {
  const key = [].concat(req.params.key).join('/');
  const contentMd5 = req.get('Content-MD5') || '';
  const body = Buffer.isBuffer(req.body) ? req.body : Buffer.alloc(0);
  if (req.query.signature !== sign(key, contentMd5)) {
    return res.status(403).send('SignatureDoesNotMatch');
  }
  if (crypto.createHash('md5').update(body).digest('base64') !== contentMd5) {
    return res.status(400).send('BadDigest');
  }
  fs.mkdirSync(path.dirname(filePath(key)), { recursive: true });
  fs.writeFileSync(filePath(key), body);
  res.status(200).send('OK');
}

module.exports = { descriptor, handlePut, exists: (key) => fs.existsSync(filePath(key)) };
